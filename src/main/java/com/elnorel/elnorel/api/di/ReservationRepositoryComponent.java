/*
 * Dagger subcomponent created through its no-argument Factory from a parent component. Each inject
 * method fills the injected members of one listed activity, widget or fragment, using the bindings
 * that parent provides.
 */
package com.elnorel.elnorel.api.di;

import com.elnorel.elnorel.legacy.activities.TabActivity;
import com.elnorel.elnorel.legacy.home_screen_app_widget.PanelWidget;
import com.elnorel.elnorel.legacy.home_screen_app_widget.WidgetConfigActivity;
import com.elnorel.elnorel.legacy.keys.VKRootFragment;
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity;
import com.elnorel.elnorel.ui.help.ReportIssueActivity;

import dagger.Subcomponent;

@Subcomponent
public interface ReservationRepositoryComponent {
    @Subcomponent.Factory
    interface Factory {
        ReservationRepositoryComponent create();
    }

    void inject(TabActivity activity);

    void inject(PanelWidget widget);

    void inject(WidgetConfigActivity activity);

    void inject(VKRootFragment fragment);

    void inject(GenerateKeyActivity activity);

    void inject(ReportIssueActivity activity);
}
