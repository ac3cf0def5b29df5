/*
 * Maps Android layout resources to their data binding classes, so the data binding runtime can
 * build a binding object for an inflated view. A static SparseIntArray turns each R.layout id into
 * a dense local index from 1 to 65. getDataBinder splits that index into two groups of 50, and
 * each group method checks the root view's tag before it constructs the matching binding class.
 * Two holder classes, loaded on first use, supply the reverse lookups: BR field ids to property
 * names, and view tag strings back to R.layout ids. The index constants, layoutIds, the switch
 * cases and the tag strings must stay in step, since a layout missing from any of them either
 * yields null or throws.
 */
package com.elnorel.elnorel;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.WebViewBindingImpl;
import app.databinding.KeySettingsBindingImpl;
import app.databinding.UnlockDoorBindingImpl;
import app.databinding.EventItemBindingImpl;
import app.databinding.FullPageFragmentBindingImpl;
import app.databinding.ReservationListFragmentBindingImpl;
import app.databinding.AccessPointSwipeBindingImpl;
import app.databinding.DoorReleaseDetailBindingImpl;
import app.databinding.ItemMessagesLogBindingImpl;
import app.databinding.PaymentDetailsBindingImpl;
import app.databinding.ListFragmentBinding;
import app.databinding.ElevatorDetailsBindingImpl;
import app.databinding.PaymentRecordBinding;
import app.databinding.PaymentHistoryBinding;
import app.databinding.ListingDetailBinding;
import app.databinding.AmenityItemBinding;
import app.databinding.ReservationPolicyBinding;
import app.databinding.TapToUnlockBinding;
import app.databinding.TimeItemBinding;
import app.databinding.InvoiceBinding;
import app.databinding.ContactTextBinding;
import app.databinding.TabPagerBinding;
import app.databinding.SaltoAccessCardBindingImpl;
import app.databinding.RemoteLockCardBindingImpl;
import app.databinding.UniteSettingsHandler;
import app.databinding.RegisterBinding;
import app.databinding.GuestsAndActivityBinding;
import app.databinding.BuildingSelectorViewBindingImpl;
import app.databinding.HomeTabFragmentBindingImpl;
import app.databinding.SmartLockCardBinding2;
import app.databinding.TitledListBindingImpl;
import app.databinding.LoginActivityBindingImpl;
import app.databinding.GuestsAndActivityListsBindingImpl;
import app.databinding.UnitItemBinding;
import app.databinding.WebViewBinding;
import app.databinding.TitleTextBinding;
import app.databinding.MfaRequiredBinding;
import app.databinding.MessageDetailsScrollBinding;
import app.databinding.SubNavButtonBinding;
import app.databinding.AccessPointCardBinding2;
import app.databinding.LayoutModalBottomSheetBindingImpl;
import app.databinding.ActivityNewFeatureBindingImpl;
import app.databinding.InfoCardsBinding;
import app.databinding.AccessPointStatusBinding;
import app.databinding.TextFieldBinding;
import app.databinding.BleTapToUnlockBinding;
import app.databinding.ReservationKeyBinding;
import app.databinding.ScheduleDetailsBinding;
import app.databinding.AccessPointStatusBinding2;
import app.databinding.ComposeContainerBinding;
import app.databinding.AmenitiesListEmptyBinding;
import app.databinding.ReservationDetailBinding;
import app.databinding.PasswordChangeBinding;
import app.databinding.AmenitiesBinding;
import app.databinding.TimelineItemBinding;
import app.databinding.ListItemIntegrationBinding;
import app.databinding.AccessPointItemBindingImpl;
import app.databinding.MainHeaderTabsBinding;
import app.databinding.RefreshListBinding;
import app.databinding.NodeAdapter;
import app.databinding.EmptyViewListBinding;
import app.databinding.DoorReleaseInfoBinding;
import app.databinding.IconTextBinding;
import app.databinding.ReservationBinding;
import app.databinding.ViewBottomDialogToolbarBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Answers the DataBinderMapper queries for this module's 65 layouts and names the library's base
 * adapters mapper as its one dependency through collectDependencies. All state lives in static
 * tables filled once per class load, so instances carry no fields of their own.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local indices run from 1 with no gaps. getDataBinder relies on 0 meaning "not found" and on
     * integer division to pick a group, so a new layout needs the next free number and a case in
     * the matching group method.
     */
    private static final int LAYOUT_ACCESSPOINTCARD = 1;
    private static final int LAYOUT_ACCESSPOINTSWIPE = 2;
    private static final int LAYOUT_ACTIVITYACCESSDISABLED = 3;
    private static final int LAYOUT_ACTIVITYINTERCOMACTIVITY = 4;
    private static final int LAYOUT_ACTIVITYLOGIN = 5;
    private static final int LAYOUT_ACTIVITYMFASETUPWEB = 6;
    private static final int LAYOUT_ACTIVITYNEWFEATURE = 7;
    private static final int LAYOUT_ACTIVITYPERMISSIONS = 8;
    private static final int LAYOUT_ACTIVITYPREFERENCEPASSWORD = 9;
    private static final int LAYOUT_ACTIVITYREGISTRATIONDEEPLINK = 10;
    private static final int LAYOUT_ACTIVITYRESERVATIONROOT = 11;
    private static final int LAYOUT_AMENITYLISTCARDVIEW = 12;
    private static final int LAYOUT_BMXCONTACTCARDVIEW = 13;
    private static final int LAYOUT_BOTTOMSHEETADDGUESTS = 14;
    private static final int LAYOUT_BOTTOMSHEETREGISTERDIALOG = 15;
    private static final int LAYOUT_BUILDINGSELECTORVIEW = 16;
    private static final int LAYOUT_DIALOGSETUPMFA = 17;
    private static final int LAYOUT_ELEVATORITEMCARD = 18;
    private static final int LAYOUT_FRAGMENTACCESSPOINTDETAILOVERLAY = 19;
    private static final int LAYOUT_FRAGMENTAMENITIESLIST = 20;
    private static final int LAYOUT_FRAGMENTAMENITIESRESERVATIONSCONTAINER = 21;
    private static final int LAYOUT_FRAGMENTBLETAPTOUNLOCKOVERLAY = 22;
    private static final int LAYOUT_FRAGMENTDOORACTIVITYVIEWER = 23;
    private static final int LAYOUT_FRAGMENTELEVATORDETAILS = 24;
    private static final int LAYOUT_FRAGMENTENABLETAPTOUNLOCKACTION = 25;
    private static final int LAYOUT_FRAGMENTGUESTSANDACTIVITYTAB = 26;
    private static final int LAYOUT_FRAGMENTHOMETAB = 27;
    private static final int LAYOUT_FRAGMENTLISTSGUESTSANDACTIVITY = 28;
    private static final int LAYOUT_FRAGMENTMESSAGEDETAILS = 29;
    private static final int LAYOUT_FRAGMENTMESSAGES = 30;
    private static final int LAYOUT_FRAGMENTPROMPTENABLETAPTOUNLOCKOVERLAY = 31;
    private static final int LAYOUT_FRAGMENTRESERVATIONDETAILPAGE = 32;
    private static final int LAYOUT_FRAGMENTRESERVATIONKEYSETTINGS = 33;
    private static final int LAYOUT_FRAGMENTRESERVATIONLIST = 34;
    private static final int LAYOUT_FRAGMENTRESERVATIONPAYMENTPAGE = 35;
    private static final int LAYOUT_FRAGMENTRESERVATIONPOLICIESPAGE = 36;
    private static final int LAYOUT_FRAGMENTRESERVATIONTABMAIN = 37;
    private static final int LAYOUT_FRAGMENTSMARTLOCKOVERLAY = 38;
    private static final int LAYOUT_FRAGMENTVK = 39;
    private static final int LAYOUT_GENERATEKEYCUSTOM = 40;
    private static final int LAYOUT_GUESTACTIVITYCARDVIEW = 41;
    private static final int LAYOUT_GUESTCARDVIEW = 42;
    private static final int LAYOUT_ITEMACCESSLOG = 43;
    private static final int LAYOUT_ITEMCALLSLOG = 44;
    private static final int LAYOUT_ITEMMESSAGESLOG = 45;
    private static final int LAYOUT_ITEMPAYMENTRECORD = 46;
    private static final int LAYOUT_ITEMRECURRINGTIME = 47;
    private static final int LAYOUT_ITEMSALTOACCCESSCARD = 48;
    private static final int LAYOUT_LAYOUTLISTRECURRINGTIMES = 49;
    /**
     * Index 50 is the last one routed to bindGroupOne, because (50 - 1) / 50 is 0.
     */
    private static final int LAYOUT_LAYOUTLOGOWITHTEXT = 50;
    /**
     * Index 51 is the first one routed to bindGroupTwo, because (51 - 1) / 50 is 1.
     */
    private static final int LAYOUT_LAYOUTMODALBOTTOMSHEET = 51;
    private static final int LAYOUT_LAYOUTVALIDATIONEDITTEXT = 52;
    private static final int LAYOUT_LAYOUTVALIDATIONRULETEXTVIEW = 53;
    private static final int LAYOUT_LISTITEMINTEGRATION = 54;
    private static final int LAYOUT_PAYMENTHISTORYLIST = 55;
    private static final int LAYOUT_PAYMENTINVOICECARD = 56;
    private static final int LAYOUT_REMOTELOCKCARD = 57;
    private static final int LAYOUT_RESERVATIONLISTCARDVIEW = 58;
    private static final int LAYOUT_SMARTLOCKCARD = 59;
    private static final int LAYOUT_SPINNERUNITSELECTORITEM = 60;
    private static final int LAYOUT_SUBPAGENAVBUTTON = 61;
    private static final int LAYOUT_TEXTINFOCARD = 62;
    private static final int LAYOUT_VIEWACCESSPANELSTATE = 63;
    private static final int LAYOUT_VIEWBOTTOMDIALOGTOOLBAR = 64;
    /**
     * The highest index equals the number of layouts, 65, which is also the initial capacity given
     * to layoutIds and layoutIdByTag.
     */
    private static final int LAYOUT_WIDGETLISTFRAGMENT = 65;

    /**
     * Keyed by R.layout id and valued by local index. SparseIntArray.get returns 0 for an absent
     * key, which is why no constant above uses 0.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(65);

    static {
        // Filled once when the class is initialized. Insertion order does not matter, because
        // SparseIntArray keeps its keys sorted for binary search whatever order they arrive in.
        layoutIds.put(R.layout.access_point_card, LAYOUT_ACCESSPOINTCARD);
        layoutIds.put(R.layout.access_point_swipe, LAYOUT_ACCESSPOINTSWIPE);
        layoutIds.put(R.layout.activity_access_disabled, LAYOUT_ACTIVITYACCESSDISABLED);
        layoutIds.put(R.layout.activity_intercom_activity, LAYOUT_ACTIVITYINTERCOMACTIVITY);
        layoutIds.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
        layoutIds.put(R.layout.activity_mfa_setup_web, LAYOUT_ACTIVITYMFASETUPWEB);
        layoutIds.put(R.layout.activity_new_feature, LAYOUT_ACTIVITYNEWFEATURE);
        layoutIds.put(R.layout.activity_permissions, LAYOUT_ACTIVITYPERMISSIONS);
        layoutIds.put(R.layout.activity_preference_password, LAYOUT_ACTIVITYPREFERENCEPASSWORD);
        layoutIds.put(R.layout.activity_registration_deep_link, LAYOUT_ACTIVITYREGISTRATIONDEEPLINK);
        layoutIds.put(R.layout.activity_reservation_root, LAYOUT_ACTIVITYRESERVATIONROOT);
        layoutIds.put(R.layout.amenity_list_card_view, LAYOUT_AMENITYLISTCARDVIEW);
        layoutIds.put(R.layout.bmx_contact_card_view, LAYOUT_BMXCONTACTCARDVIEW);
        layoutIds.put(R.layout.bottom_sheet_add_guests, LAYOUT_BOTTOMSHEETADDGUESTS);
        layoutIds.put(R.layout.bottom_sheet_register_dialog, LAYOUT_BOTTOMSHEETREGISTERDIALOG);
        layoutIds.put(R.layout.building_selector_view, LAYOUT_BUILDINGSELECTORVIEW);
        layoutIds.put(R.layout.dialog_set_up_mfa, LAYOUT_DIALOGSETUPMFA);
        layoutIds.put(R.layout.elevator_item_card, LAYOUT_ELEVATORITEMCARD);
        layoutIds.put(R.layout.fragment_access_point_detail_overlay, LAYOUT_FRAGMENTACCESSPOINTDETAILOVERLAY);
        layoutIds.put(R.layout.fragment_amenities_list, LAYOUT_FRAGMENTAMENITIESLIST);
        layoutIds.put(R.layout.fragment_amenities_reservations_container, LAYOUT_FRAGMENTAMENITIESRESERVATIONSCONTAINER);
        layoutIds.put(R.layout.fragment_ble_taptounlock_overlay, LAYOUT_FRAGMENTBLETAPTOUNLOCKOVERLAY);
        layoutIds.put(R.layout.fragment_door_activity_viewer, LAYOUT_FRAGMENTDOORACTIVITYVIEWER);
        layoutIds.put(R.layout.fragment_elevator_details, LAYOUT_FRAGMENTELEVATORDETAILS);
        layoutIds.put(R.layout.fragment_enable_taptounlock_action, LAYOUT_FRAGMENTENABLETAPTOUNLOCKACTION);
        layoutIds.put(R.layout.fragment_guests_and_activity_tab, LAYOUT_FRAGMENTGUESTSANDACTIVITYTAB);
        layoutIds.put(R.layout.fragment_home_tab, LAYOUT_FRAGMENTHOMETAB);
        layoutIds.put(R.layout.fragment_lists_guests_and_activity, LAYOUT_FRAGMENTLISTSGUESTSANDACTIVITY);
        layoutIds.put(R.layout.fragment_message_details, LAYOUT_FRAGMENTMESSAGEDETAILS);
        layoutIds.put(R.layout.fragment_messages, LAYOUT_FRAGMENTMESSAGES);
        layoutIds.put(R.layout.fragment_prompt_enable_taptounlock_overlay, LAYOUT_FRAGMENTPROMPTENABLETAPTOUNLOCKOVERLAY);
        layoutIds.put(R.layout.fragment_reservation_detail_page, LAYOUT_FRAGMENTRESERVATIONDETAILPAGE);
        layoutIds.put(R.layout.fragment_reservation_key_settings, LAYOUT_FRAGMENTRESERVATIONKEYSETTINGS);
        layoutIds.put(R.layout.fragment_reservation_list, LAYOUT_FRAGMENTRESERVATIONLIST);
        layoutIds.put(R.layout.fragment_reservation_payment_page, LAYOUT_FRAGMENTRESERVATIONPAYMENTPAGE);
        layoutIds.put(R.layout.fragment_reservation_policies_page, LAYOUT_FRAGMENTRESERVATIONPOLICIESPAGE);
        layoutIds.put(R.layout.fragment_reservation_tab_main, LAYOUT_FRAGMENTRESERVATIONTABMAIN);
        layoutIds.put(R.layout.fragment_smart_lock_overlay, LAYOUT_FRAGMENTSMARTLOCKOVERLAY);
        layoutIds.put(R.layout.fragment_vk, LAYOUT_FRAGMENTVK);
        layoutIds.put(R.layout.generate_key_custom, LAYOUT_GENERATEKEYCUSTOM);
        layoutIds.put(R.layout.guest_activity_card_view, LAYOUT_GUESTACTIVITYCARDVIEW);
        layoutIds.put(R.layout.guest_card_view, LAYOUT_GUESTCARDVIEW);
        layoutIds.put(R.layout.item_access_log, LAYOUT_ITEMACCESSLOG);
        layoutIds.put(R.layout.item_calls_log, LAYOUT_ITEMCALLSLOG);
        layoutIds.put(R.layout.item_messages_log, LAYOUT_ITEMMESSAGESLOG);
        layoutIds.put(R.layout.item_payment_record, LAYOUT_ITEMPAYMENTRECORD);
        layoutIds.put(R.layout.item_recurring_time, LAYOUT_ITEMRECURRINGTIME);
        // The file name has three c's in "acccess", and the same spelling appears in the tag
        // string checked in bindGroupOne and in layoutIdByTag. Changing the spelling in only one
        // of these places would make the tag comparison fail.
        layoutIds.put(R.layout.item_salto_acccess_card, LAYOUT_ITEMSALTOACCCESSCARD);
        layoutIds.put(R.layout.layout_list_recurring_times, LAYOUT_LAYOUTLISTRECURRINGTIMES);
        layoutIds.put(R.layout.layout_logo_with_text, LAYOUT_LAYOUTLOGOWITHTEXT);
        layoutIds.put(R.layout.layout_modal_bottom_sheet, LAYOUT_LAYOUTMODALBOTTOMSHEET);
        layoutIds.put(R.layout.layout_validation_edit_text, LAYOUT_LAYOUTVALIDATIONEDITTEXT);
        layoutIds.put(R.layout.layout_validation_rule_text_view, LAYOUT_LAYOUTVALIDATIONRULETEXTVIEW);
        layoutIds.put(R.layout.list_item_integration, LAYOUT_LISTITEMINTEGRATION);
        layoutIds.put(R.layout.payment_history_list, LAYOUT_PAYMENTHISTORYLIST);
        layoutIds.put(R.layout.payment_invoice_card, LAYOUT_PAYMENTINVOICECARD);
        layoutIds.put(R.layout.remote_lock_card, LAYOUT_REMOTELOCKCARD);
        layoutIds.put(R.layout.reservation_list_card_view, LAYOUT_RESERVATIONLISTCARDVIEW);
        layoutIds.put(R.layout.smart_lock_card, LAYOUT_SMARTLOCKCARD);
        layoutIds.put(R.layout.spinner_unit_selector_item, LAYOUT_SPINNERUNITSELECTORITEM);
        layoutIds.put(R.layout.sub_page_nav_button, LAYOUT_SUBPAGENAVBUTTON);
        layoutIds.put(R.layout.text_info_card, LAYOUT_TEXTINFOCARD);
        layoutIds.put(R.layout.view_access_panel_state, LAYOUT_VIEWACCESSPANELSTATE);
        layoutIds.put(R.layout.view_bottom_dialog_toolbar, LAYOUT_VIEWBOTTOMDIALOGTOOLBAR);
        layoutIds.put(R.layout.widget_list_fragment, LAYOUT_WIDGETLISTFRAGMENT);
    }

    /**
     * Builds the binding for a single inflated root view. Returns null when the layout id is not
     * one of the 65 mapped here. Throws when the layout is mapped but the view's tag is missing or
     * does not match.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: R.layout.activity_login maps to local index 5, while a layout id that was never
        // put into the table comes back as the default 0.
        int localizedLayoutId = layoutIds.get(layoutId);
        // Only positive indices are mapped layouts. Index 0 skips both the tag check and the group
        // dispatch and falls through to return null.
        if(localizedLayoutId > 0) {
            // The tag is the only evidence the group methods have that the view really came from
            // the expected layout file. It is read once here and handed down, so the group methods
            // never read it themselves.
            final Object tag = view.getTag();
            if(tag == null) {
                // A missing tag fails here with a RuntimeException before any group method runs,
                // so no binding constructor ever sees a view without a tag.
                throw new RuntimeException("view must have a tag");
            }
            // layouts are bound in groups of 50
            switch((localizedLayoutId - 1) / 50) {
                // Group 0 covers indices 1 to 50. The call returns the binding directly, so no
                // break is needed.
                case 0: {
                    return bindGroupOne(component, view, localizedLayoutId, tag);
                }
                // Group 1 covers indices 51 to 65, which is every index above 50 that this table
                // holds.
                case 1: {
                    return bindGroupTwo(component, view, localizedLayoutId, tag);
                }
            }
        }
        // Reached for an unmapped layout id (local index 0) or for a group number that has no
        // case.
        return null;
    }

    /**
     * Variant for a binding built from several root views. For a mapped layout it requires a tag
     * on the first view and then returns null in every case. None of the binding classes
     * referenced in this mapper is constructed from a View array.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Guards the views[0] read below. A null or empty array returns null rather than throwing.
        if(views == null || views.length == 0) {
            return null;
        }
        // Same lookup as in the single-view method. A result of 0 means the layout is not mapped
        // here, so the tag check is skipped.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is inspected; the other elements of the array are never
            // read.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Every path ends here, including a mapped layout whose first view does carry a tag.
        return null;
    }

    private final ViewDataBinding bindGroupOne(DataBindingComponent component, View view, int layoutId,
            Object tag) {
        switch(layoutId) {
            case LAYOUT_ACCESSPOINTCARD: {
                // The string literal is the receiver of equals, so a tag that is not a String,
                // such as an Integer, simply fails the comparison. It then reaches the
                // IllegalArgumentException below instead of causing a ClassCastException.
                if("layout/access_point_card_0".equals(tag)) {
                    // The binding class name does not follow the layout name here or in many cases
                    // below. When renaming either side, go by this switch rather than by naming
                    // patterns.
                    return new AccessPointItemBindingImpl(component, view);
                }
                // The message concatenates the received tag, so the actual value appears in the
                // exception for diagnosis.
                throw new IllegalArgumentException("The tag for access_point_card is invalid. Received: " + tag);
            }
            case LAYOUT_ACCESSPOINTSWIPE: {
                if("layout/access_point_swipe_0".equals(tag)) {
                    return new AccessPointSwipeBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for access_point_swipe is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYACCESSDISABLED: {
                if("layout/activity_access_disabled_0".equals(tag)) {
                    // The layout activity_access_disabled builds a ListingDetailBinding. This is
                    // another case where the layout name and the class name share nothing.
                    return new ListingDetailBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_access_disabled is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYINTERCOMACTIVITY: {
                if("layout/activity_intercom_activity_0".equals(tag)) {
                    // activity_intercom_activity builds MainHeaderTabsBinding. The constructed
                    // class is fixed by this case alone, not by any name match.
                    return new MainHeaderTabsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_intercom_activity is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYLOGIN: {
                if("layout/activity_login_0".equals(tag)) {
                    return new LoginActivityBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYMFASETUPWEB: {
                if("layout/activity_mfa_setup_web_0".equals(tag)) {
                    // activity_mfa_setup_web builds WebViewBinding, while
                    // activity_registration_deep_link further down builds WebViewBindingImpl. The
                    // two layouts therefore produce different classes and are not interchangeable.
                    return new WebViewBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_mfa_setup_web is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYNEWFEATURE: {
                if("layout/activity_new_feature_0".equals(tag)) {
                    return new ActivityNewFeatureBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_new_feature is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYPERMISSIONS: {
                if("layout/activity_permissions_0".equals(tag)) {
                    return new ComposeContainerBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_permissions is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYPREFERENCEPASSWORD: {
                if("layout/activity_preference_password_0".equals(tag)) {
                    return new PasswordChangeBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_preference_password is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYREGISTRATIONDEEPLINK: {
                if("layout/activity_registration_deep_link_0".equals(tag)) {
                    // This layout gets WebViewBindingImpl, not the WebViewBinding that the
                    // activity_mfa_setup_web case constructs.
                    return new WebViewBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_registration_deep_link is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYRESERVATIONROOT: {
                if("layout/activity_reservation_root_0".equals(tag)) {
                    return new FullPageFragmentBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_reservation_root is invalid. Received: " + tag);
            }
            case LAYOUT_AMENITYLISTCARDVIEW: {
                if("layout/amenity_list_card_view_0".equals(tag)) {
                    return new AmenityItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for amenity_list_card_view is invalid. Received: " + tag);
            }
            case LAYOUT_BMXCONTACTCARDVIEW: {
                if("layout/bmx_contact_card_view_0".equals(tag)) {
                    return new ContactTextBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for bmx_contact_card_view is invalid. Received: " + tag);
            }
            case LAYOUT_BOTTOMSHEETADDGUESTS: {
                if("layout/bottom_sheet_add_guests_0".equals(tag)) {
                    // bottom_sheet_add_guests builds UniteSettingsHandler. Callers that cast the
                    // returned binding must cast to this class.
                    return new UniteSettingsHandler(component, view);
                }
                throw new IllegalArgumentException("The tag for bottom_sheet_add_guests is invalid. Received: " + tag);
            }
            case LAYOUT_BOTTOMSHEETREGISTERDIALOG: {
                if("layout/bottom_sheet_register_dialog_0".equals(tag)) {
                    return new RegisterBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for bottom_sheet_register_dialog is invalid. Received: " + tag);
            }
            case LAYOUT_BUILDINGSELECTORVIEW: {
                if("layout/building_selector_view_0".equals(tag)) {
                    return new BuildingSelectorViewBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for building_selector_view is invalid. Received: " + tag);
            }
            case LAYOUT_DIALOGSETUPMFA: {
                if("layout/dialog_set_up_mfa_0".equals(tag)) {
                    return new MfaRequiredBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for dialog_set_up_mfa is invalid. Received: " + tag);
            }
            case LAYOUT_ELEVATORITEMCARD: {
                if("layout/elevator_item_card_0".equals(tag)) {
                    // elevator_item_card builds AccessPointCardBinding2, a different class from
                    // the AccessPointItemBindingImpl that access_point_card builds.
                    return new AccessPointCardBinding2(component, view);
                }
                throw new IllegalArgumentException("The tag for elevator_item_card is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTACCESSPOINTDETAILOVERLAY: {
                if("layout/fragment_access_point_detail_overlay_0".equals(tag)) {
                    // fragment_access_point_detail_overlay builds AccessPointStatusBinding.
                    // view_access_panel_state in bindGroupTwo builds AccessPointStatusBinding2, a
                    // separate class.
                    return new AccessPointStatusBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_access_point_detail_overlay is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTAMENITIESLIST: {
                if("layout/fragment_amenities_list_0".equals(tag)) {
                    return new AmenitiesListEmptyBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_amenities_list is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTAMENITIESRESERVATIONSCONTAINER: {
                if("layout/fragment_amenities_reservations_container_0".equals(tag)) {
                    return new AmenitiesBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_amenities_reservations_container is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTBLETAPTOUNLOCKOVERLAY: {
                if("layout/fragment_ble_taptounlock_overlay_0".equals(tag)) {
                    // The BLE overlay layout builds UnlockDoorBindingImpl. BleTapToUnlockBinding
                    // belongs to fragment_prompt_enable_taptounlock_overlay further down, so these
                    // names cross over.
                    return new UnlockDoorBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_ble_taptounlock_overlay is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTDOORACTIVITYVIEWER: {
                if("layout/fragment_door_activity_viewer_0".equals(tag)) {
                    return new DoorReleaseDetailBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_door_activity_viewer is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTELEVATORDETAILS: {
                if("layout/fragment_elevator_details_0".equals(tag)) {
                    return new ElevatorDetailsBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_elevator_details is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTENABLETAPTOUNLOCKACTION: {
                if("layout/fragment_enable_taptounlock_action_0".equals(tag)) {
                    // fragment_enable_taptounlock_action builds TapToUnlockBinding, the third
                    // tap-to-unlock layout, each with its own class.
                    return new TapToUnlockBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_enable_taptounlock_action is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTGUESTSANDACTIVITYTAB: {
                if("layout/fragment_guests_and_activity_tab_0".equals(tag)) {
                    return new GuestsAndActivityBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_guests_and_activity_tab is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTHOMETAB: {
                if("layout/fragment_home_tab_0".equals(tag)) {
                    return new HomeTabFragmentBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_home_tab is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTLISTSGUESTSANDACTIVITY: {
                if("layout/fragment_lists_guests_and_activity_0".equals(tag)) {
                    return new GuestsAndActivityListsBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_lists_guests_and_activity is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTMESSAGEDETAILS: {
                if("layout/fragment_message_details_0".equals(tag)) {
                    return new MessageDetailsScrollBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_message_details is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTMESSAGES: {
                if("layout/fragment_messages_0".equals(tag)) {
                    return new RefreshListBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_messages is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTPROMPTENABLETAPTOUNLOCKOVERLAY: {
                if("layout/fragment_prompt_enable_taptounlock_overlay_0".equals(tag)) {
                    // The prompt overlay is the layout that yields BleTapToUnlockBinding, not
                    // fragment_ble_taptounlock_overlay.
                    return new BleTapToUnlockBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_prompt_enable_taptounlock_overlay is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTRESERVATIONDETAILPAGE: {
                if("layout/fragment_reservation_detail_page_0".equals(tag)) {
                    return new ReservationDetailBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_reservation_detail_page is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTRESERVATIONKEYSETTINGS: {
                if("layout/fragment_reservation_key_settings_0".equals(tag)) {
                    return new KeySettingsBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_reservation_key_settings is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTRESERVATIONLIST: {
                if("layout/fragment_reservation_list_0".equals(tag)) {
                    return new ReservationListFragmentBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_reservation_list is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTRESERVATIONPAYMENTPAGE: {
                if("layout/fragment_reservation_payment_page_0".equals(tag)) {
                    return new PaymentDetailsBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_reservation_payment_page is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTRESERVATIONPOLICIESPAGE: {
                if("layout/fragment_reservation_policies_page_0".equals(tag)) {
                    return new ReservationPolicyBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_reservation_policies_page is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTRESERVATIONTABMAIN: {
                if("layout/fragment_reservation_tab_main_0".equals(tag)) {
                    return new TabPagerBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_reservation_tab_main is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTSMARTLOCKOVERLAY: {
                if("layout/fragment_smart_lock_overlay_0".equals(tag)) {
                    // fragment_smart_lock_overlay builds NodeAdapter, which is used here as a
                    // ViewDataBinding like every other case.
                    return new NodeAdapter(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_smart_lock_overlay is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTVK: {
                if("layout/fragment_vk_0".equals(tag)) {
                    return new EmptyViewListBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_vk is invalid. Received: " + tag);
            }
            case LAYOUT_GENERATEKEYCUSTOM: {
                if("layout/generate_key_custom_0".equals(tag)) {
                    return new ScheduleDetailsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for generate_key_custom is invalid. Received: " + tag);
            }
            case LAYOUT_GUESTACTIVITYCARDVIEW: {
                if("layout/guest_activity_card_view_0".equals(tag)) {
                    return new DoorReleaseInfoBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for guest_activity_card_view is invalid. Received: " + tag);
            }
            case LAYOUT_GUESTCARDVIEW: {
                if("layout/guest_card_view_0".equals(tag)) {
                    return new ReservationKeyBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for guest_card_view is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMACCESSLOG: {
                if("layout/item_access_log_0".equals(tag)) {
                    // The three log item layouts (access, calls and messages) each construct a
                    // different class: TimelineItemBinding, EventItemBindingImpl and
                    // ItemMessagesLogBindingImpl.
                    return new TimelineItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_access_log is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMCALLSLOG: {
                if("layout/item_calls_log_0".equals(tag)) {
                    return new EventItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for item_calls_log is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMMESSAGESLOG: {
                if("layout/item_messages_log_0".equals(tag)) {
                    return new ItemMessagesLogBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for item_messages_log is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMPAYMENTRECORD: {
                if("layout/item_payment_record_0".equals(tag)) {
                    return new PaymentRecordBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_payment_record is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMRECURRINGTIME: {
                if("layout/item_recurring_time_0".equals(tag)) {
                    return new TimeItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_recurring_time is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMSALTOACCCESSCARD: {
                if("layout/item_salto_acccess_card_0".equals(tag)) {
                    // The tag literal keeps the three-c spelling of the file name.
                    return new SaltoAccessCardBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for item_salto_acccess_card is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTRECURRINGTIMES: {
                if("layout/layout_list_recurring_times_0".equals(tag)) {
                    return new TitledListBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_recurring_times is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLOGOWITHTEXT: {
                if("layout/layout_logo_with_text_0".equals(tag)) {
                    return new TitleTextBinding(component, view);
                }
                // Index 50, the last case this method handles. The next index belongs to
                // bindGroupTwo.
                throw new IllegalArgumentException("The tag for layout_logo_with_text is invalid. Received: " + tag);
            }
        }
        // Required because Java needs a return after the switch. getDataBinder only routes indices
        // 1 to 50 here and each of them has a case, so this line is not reached through that path.
        return null;
    }

    /**
     * Handles local indices 51 to 65, using the same tag comparison and exception pattern as
     * bindGroupOne.
     */
    private final ViewDataBinding bindGroupTwo(DataBindingComponent component, View view,
            int layoutId, Object tag) {
        switch(layoutId) {
            case LAYOUT_LAYOUTMODALBOTTOMSHEET: {
                if("layout/layout_modal_bottom_sheet_0".equals(tag)) {
                    return new LayoutModalBottomSheetBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for layout_modal_bottom_sheet is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTVALIDATIONEDITTEXT: {
                if("layout/layout_validation_edit_text_0".equals(tag)) {
                    // layout_validation_edit_text builds TextFieldBinding, and
                    // layout_validation_rule_text_view below builds IconTextBinding.
                    return new TextFieldBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for layout_validation_edit_text is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTVALIDATIONRULETEXTVIEW: {
                if("layout/layout_validation_rule_text_view_0".equals(tag)) {
                    return new IconTextBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for layout_validation_rule_text_view is invalid. Received: " + tag);
            }
            case LAYOUT_LISTITEMINTEGRATION: {
                if("layout/list_item_integration_0".equals(tag)) {
                    return new ListItemIntegrationBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for list_item_integration is invalid. Received: " + tag);
            }
            case LAYOUT_PAYMENTHISTORYLIST: {
                if("layout/payment_history_list_0".equals(tag)) {
                    return new PaymentHistoryBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for payment_history_list is invalid. Received: " + tag);
            }
            case LAYOUT_PAYMENTINVOICECARD: {
                if("layout/payment_invoice_card_0".equals(tag)) {
                    return new InvoiceBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for payment_invoice_card is invalid. Received: " + tag);
            }
            case LAYOUT_REMOTELOCKCARD: {
                if("layout/remote_lock_card_0".equals(tag)) {
                    return new RemoteLockCardBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for remote_lock_card is invalid. Received: " + tag);
            }
            case LAYOUT_RESERVATIONLISTCARDVIEW: {
                if("layout/reservation_list_card_view_0".equals(tag)) {
                    return new ReservationBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for reservation_list_card_view is invalid. Received: " + tag);
            }
            case LAYOUT_SMARTLOCKCARD: {
                if("layout/smart_lock_card_0".equals(tag)) {
                    // smart_lock_card builds SmartLockCardBinding2, whereas
                    // fragment_smart_lock_overlay in bindGroupOne builds NodeAdapter.
                    return new SmartLockCardBinding2(component, view);
                }
                throw new IllegalArgumentException("The tag for smart_lock_card is invalid. Received: " + tag);
            }
            case LAYOUT_SPINNERUNITSELECTORITEM: {
                if("layout/spinner_unit_selector_item_0".equals(tag)) {
                    return new UnitItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for spinner_unit_selector_item is invalid. Received: " + tag);
            }
            case LAYOUT_SUBPAGENAVBUTTON: {
                if("layout/sub_page_nav_button_0".equals(tag)) {
                    return new SubNavButtonBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for sub_page_nav_button is invalid. Received: " + tag);
            }
            case LAYOUT_TEXTINFOCARD: {
                if("layout/text_info_card_0".equals(tag)) {
                    return new InfoCardsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for text_info_card is invalid. Received: " + tag);
            }
            case LAYOUT_VIEWACCESSPANELSTATE: {
                if("layout/view_access_panel_state_0".equals(tag)) {
                    // view_access_panel_state builds AccessPointStatusBinding2, distinct from the
                    // AccessPointStatusBinding built for fragment_access_point_detail_overlay.
                    return new AccessPointStatusBinding2(component, view);
                }
                throw new IllegalArgumentException("The tag for view_access_panel_state is invalid. Received: " + tag);
            }
            case LAYOUT_VIEWBOTTOMDIALOGTOOLBAR: {
                if("layout/view_bottom_dialog_toolbar_0".equals(tag)) {
                    // Written with its full package name because DialogHeaderBinding is not among
                    // the imports at the top.
                    return new app.databinding.DialogHeaderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for view_bottom_dialog_toolbar is invalid. Received: " + tag);
            }
            case LAYOUT_WIDGETLISTFRAGMENT: {
                if("layout/widget_list_fragment_0".equals(tag)) {
                    // widget_list_fragment, index 65, is the last case. It matches the final
                    // entries of layoutIds and layoutIdByTag.
                    return new ListFragmentBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for widget_list_fragment is invalid. Received: " + tag);
            }
        }
        // Same reasoning as the fallback in bindGroupOne: indices 51 to 65 all have cases, so
        // getDataBinder does not reach this line.
        return null;
    }

    /**
     * Returns the one mapper this module depends on, the library's base adapters mapper. The list
     * is sized for exactly that one entry.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // A new instance is created on each call, and the returned ArrayList is new each time as
        // well.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Turns a BR field id into its property name. For example, 38 gives "viewModel" and 0 gives
     * "_all". An id outside 0 to 39 yields null from SparseArray.get.
     */
    @Override
    public String convertBrIdToString(int id) {
        // The first access runs BrIdLookup's static initializer, so the name table is built only
        // when a name is first requested.
        return BrIdLookup.brIdNames.get(id);
    }

    /**
     * The reverse of the tag check: turns a tag string such as "layout/activity_login_0" back into
     * R.layout.activity_login. Returns 0 for a null tag or for a tag not in the table, the same
     * "not found" value that layoutIds uses.
     */
    @Override
    public int getLayoutId(String tag) {
        // A null tag would miss in the map anyway. Returning early gives the same 0 without
        // loading LayoutTagLookup.
        if(tag == null) {
            return 0;
        }
        Integer layoutId = LayoutTagLookup.layoutIdByTag.get(tag);
        // Checked before unboxing, because returning a null Integer as int would throw
        // NullPointerException.
        if(layoutId == null) {
            return 0;
        }
        // Auto-unboxed to int; the value is the R.layout id itself, not the local index.
        return layoutId;
    }

    /**
     * Holder for BR id names. As a static nested class, it builds its table on first use rather
     * than when the outer mapper loads, and being abstract keeps it from being instantiated.
     */
    private abstract static class BrIdLookup {
        /**
         * A capacity of 40 matches the 40 entries, ids 0 to 39, so the array never has to grow.
         */
        static final SparseArray<String> brIdNames = new SparseArray<String>(40);

        static {
            // Id 0 is the data binding library's "_all" id, which signals that every property
            // changed. The remaining names follow in alphabetical order with consecutive ids.
            brIdNames.put(0, "_all");
            brIdNames.put(1, "accessPoint");
            brIdNames.put(2, "activeOpenReservation");
            brIdNames.put(3, "authViewModel");
            brIdNames.put(4, "balanceDue");
            brIdNames.put(5, "bmxDoorRelease");
            brIdNames.put(6, "buildingUnitItem");
            brIdNames.put(7, "canSkip");
            brIdNames.put(8, "cardType");
            brIdNames.put(9, "changePasswordViewModel");
            brIdNames.put(10, "clickListener");
            brIdNames.put(11, "doorName");
            brIdNames.put(12, "duration");
            brIdNames.put(13, "elevatorItem");
            brIdNames.put(14, "elevatorTitle");
            brIdNames.put(15, "feeOverride");
            brIdNames.put(16, "hasNotification");
            brIdNames.put(17, "iconResourceId");
            brIdNames.put(18, "integration");
            brIdNames.put(19, "isRequired");
            brIdNames.put(20, "listTitle");
            brIdNames.put(21, "model");
            brIdNames.put(22, "navCardSubtitle");
            brIdNames.put(23, "navCardTitle");
            brIdNames.put(24, "paymentHistory");
            brIdNames.put(25, "payments");
            brIdNames.put(26, "ratePerUnit");
            brIdNames.put(27, "rateType");
            brIdNames.put(28, "recurringTimes");
            brIdNames.put(29, "remoteLock");
            brIdNames.put(30, "reservationSendKeyDateTime");
            brIdNames.put(31, "showAccessPointName");
            brIdNames.put(32, "smartLock");
            brIdNames.put(33, "smartLockDetails");
            brIdNames.put(34, "smartLockTitle");
            brIdNames.put(35, "standardAccessHours");
            brIdNames.put(36, "text");
            brIdNames.put(37, "total");
            brIdNames.put(38, "viewModel");
            // The last id is 39. A new property would take the next id, and the capacity above
            // would need to rise to avoid growth.
            brIdNames.put(39, "youPaid");
        }
    }

    /**
     * Holder for the tag-to-layout map that only getLayoutId uses. It is loaded on the first
     * lookup, for the same reason as BrIdLookup.
     */
    private abstract static class LayoutTagLookup {
        /**
         * HashMap rounds 65 up to a table of 128 buckets, with a threshold of 96 at the default
         * load factor of 0.75, so all 65 entries fit without a resize.
         */
        static final HashMap<String, Integer> layoutIdByTag = new HashMap<String, Integer>(65);

        static {
            // Each key must equal, character for character, the string tested in the matching case
            // of bindGroupOne or bindGroupTwo. Otherwise getLayoutId and getDataBinder would
            // disagree about the same view.
            layoutIdByTag.put("layout/access_point_card_0", R.layout.access_point_card);
            layoutIdByTag.put("layout/access_point_swipe_0", R.layout.access_point_swipe);
            layoutIdByTag.put("layout/activity_access_disabled_0", R.layout.activity_access_disabled);
            layoutIdByTag.put("layout/activity_intercom_activity_0", R.layout.activity_intercom_activity);
            layoutIdByTag.put("layout/activity_login_0", R.layout.activity_login);
            layoutIdByTag.put("layout/activity_mfa_setup_web_0", R.layout.activity_mfa_setup_web);
            layoutIdByTag.put("layout/activity_new_feature_0", R.layout.activity_new_feature);
            layoutIdByTag.put("layout/activity_permissions_0", R.layout.activity_permissions);
            layoutIdByTag.put("layout/activity_preference_password_0", R.layout.activity_preference_password);
            layoutIdByTag.put("layout/activity_registration_deep_link_0", R.layout.activity_registration_deep_link);
            layoutIdByTag.put("layout/activity_reservation_root_0", R.layout.activity_reservation_root);
            layoutIdByTag.put("layout/amenity_list_card_view_0", R.layout.amenity_list_card_view);
            layoutIdByTag.put("layout/bmx_contact_card_view_0", R.layout.bmx_contact_card_view);
            layoutIdByTag.put("layout/bottom_sheet_add_guests_0", R.layout.bottom_sheet_add_guests);
            layoutIdByTag.put("layout/bottom_sheet_register_dialog_0", R.layout.bottom_sheet_register_dialog);
            layoutIdByTag.put("layout/building_selector_view_0", R.layout.building_selector_view);
            layoutIdByTag.put("layout/dialog_set_up_mfa_0", R.layout.dialog_set_up_mfa);
            layoutIdByTag.put("layout/elevator_item_card_0", R.layout.elevator_item_card);
            layoutIdByTag.put("layout/fragment_access_point_detail_overlay_0", R.layout.fragment_access_point_detail_overlay);
            layoutIdByTag.put("layout/fragment_amenities_list_0", R.layout.fragment_amenities_list);
            layoutIdByTag.put("layout/fragment_amenities_reservations_container_0", R.layout.fragment_amenities_reservations_container);
            layoutIdByTag.put("layout/fragment_ble_taptounlock_overlay_0", R.layout.fragment_ble_taptounlock_overlay);
            layoutIdByTag.put("layout/fragment_door_activity_viewer_0", R.layout.fragment_door_activity_viewer);
            layoutIdByTag.put("layout/fragment_elevator_details_0", R.layout.fragment_elevator_details);
            layoutIdByTag.put("layout/fragment_enable_taptounlock_action_0", R.layout.fragment_enable_taptounlock_action);
            layoutIdByTag.put("layout/fragment_guests_and_activity_tab_0", R.layout.fragment_guests_and_activity_tab);
            layoutIdByTag.put("layout/fragment_home_tab_0", R.layout.fragment_home_tab);
            layoutIdByTag.put("layout/fragment_lists_guests_and_activity_0", R.layout.fragment_lists_guests_and_activity);
            layoutIdByTag.put("layout/fragment_message_details_0", R.layout.fragment_message_details);
            layoutIdByTag.put("layout/fragment_messages_0", R.layout.fragment_messages);
            layoutIdByTag.put("layout/fragment_prompt_enable_taptounlock_overlay_0", R.layout.fragment_prompt_enable_taptounlock_overlay);
            layoutIdByTag.put("layout/fragment_reservation_detail_page_0", R.layout.fragment_reservation_detail_page);
            layoutIdByTag.put("layout/fragment_reservation_key_settings_0", R.layout.fragment_reservation_key_settings);
            layoutIdByTag.put("layout/fragment_reservation_list_0", R.layout.fragment_reservation_list);
            layoutIdByTag.put("layout/fragment_reservation_payment_page_0", R.layout.fragment_reservation_payment_page);
            layoutIdByTag.put("layout/fragment_reservation_policies_page_0", R.layout.fragment_reservation_policies_page);
            layoutIdByTag.put("layout/fragment_reservation_tab_main_0", R.layout.fragment_reservation_tab_main);
            layoutIdByTag.put("layout/fragment_smart_lock_overlay_0", R.layout.fragment_smart_lock_overlay);
            layoutIdByTag.put("layout/fragment_vk_0", R.layout.fragment_vk);
            layoutIdByTag.put("layout/generate_key_custom_0", R.layout.generate_key_custom);
            layoutIdByTag.put("layout/guest_activity_card_view_0", R.layout.guest_activity_card_view);
            layoutIdByTag.put("layout/guest_card_view_0", R.layout.guest_card_view);
            layoutIdByTag.put("layout/item_access_log_0", R.layout.item_access_log);
            layoutIdByTag.put("layout/item_calls_log_0", R.layout.item_calls_log);
            layoutIdByTag.put("layout/item_messages_log_0", R.layout.item_messages_log);
            layoutIdByTag.put("layout/item_payment_record_0", R.layout.item_payment_record);
            layoutIdByTag.put("layout/item_recurring_time_0", R.layout.item_recurring_time);
            layoutIdByTag.put("layout/item_salto_acccess_card_0", R.layout.item_salto_acccess_card);
            layoutIdByTag.put("layout/layout_list_recurring_times_0", R.layout.layout_list_recurring_times);
            layoutIdByTag.put("layout/layout_logo_with_text_0", R.layout.layout_logo_with_text);
            // From here on the layouts are handled by bindGroupTwo. The map itself is flat and
            // holds no group information.
            layoutIdByTag.put("layout/layout_modal_bottom_sheet_0", R.layout.layout_modal_bottom_sheet);
            layoutIdByTag.put("layout/layout_validation_edit_text_0", R.layout.layout_validation_edit_text);
            layoutIdByTag.put("layout/layout_validation_rule_text_view_0", R.layout.layout_validation_rule_text_view);
            layoutIdByTag.put("layout/list_item_integration_0", R.layout.list_item_integration);
            layoutIdByTag.put("layout/payment_history_list_0", R.layout.payment_history_list);
            layoutIdByTag.put("layout/payment_invoice_card_0", R.layout.payment_invoice_card);
            layoutIdByTag.put("layout/remote_lock_card_0", R.layout.remote_lock_card);
            layoutIdByTag.put("layout/reservation_list_card_view_0", R.layout.reservation_list_card_view);
            layoutIdByTag.put("layout/smart_lock_card_0", R.layout.smart_lock_card);
            layoutIdByTag.put("layout/spinner_unit_selector_item_0", R.layout.spinner_unit_selector_item);
            layoutIdByTag.put("layout/sub_page_nav_button_0", R.layout.sub_page_nav_button);
            layoutIdByTag.put("layout/text_info_card_0", R.layout.text_info_card);
            layoutIdByTag.put("layout/view_access_panel_state_0", R.layout.view_access_panel_state);
            layoutIdByTag.put("layout/view_bottom_dialog_toolbar_0", R.layout.view_bottom_dialog_toolbar);
            // The last of the 65 entries, matching LAYOUT_WIDGETLISTFRAGMENT and the final case of
            // bindGroupTwo.
            layoutIdByTag.put("layout/widget_list_fragment_0", R.layout.widget_list_fragment);
        }
    }
}
