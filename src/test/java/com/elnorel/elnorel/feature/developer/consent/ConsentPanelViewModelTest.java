/*
 * Tests that the consent panel's view model checks a typed region draft before passing it to
 * ConsentRepository. Each test builds a real repository over SharedPreferencesUtil and a
 * CountryDataSource whose lookup always throws. It sends UI events through handleUiEvent and runs
 * the main looper after each event, so the model's state has caught up before it is read. A
 * complete draft is upper-cased, stored in the repository and the panel, and the field is emptied;
 * a partial draft is upper-cased and kept in the field but not stored.
 */
package com.elnorel.elnorel.feature.developer.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.elnorel.elnorel.data.data_source.CountryDataSource;
import com.elnorel.elnorel.data.repository.ConsentRepository;
import com.elnorel.elnorel.utils.SharedPreferencesUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The developer consent panel: region drafts are checked before they reach the repository. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentPanelViewModelTest {

    private ConsentRepository repository;
    private ConsentPanelViewModel model;

    @Before
    public void setUp() {
        // The region lookup is offline here: it fails, and the repository falls back to the locale.
        CountryDataSource countries = new CountryDataSource((fields, continuation) -> {
            throw new IllegalStateException("offline");
        });
        repository = new ConsentRepository(new SharedPreferencesUtil(RuntimeEnvironment.getApplication()), countries);
        model = new ConsentPanelViewModel(repository);
        // Runs the main-looper tasks queued while the repository and model were built, before any
        // event is sent.
        idle();
    }

    @Test
    public void aValidOptInDraftIsAddedToTheRepositoryAndCleared() {
        model.handleUiEvent(new ConsentPanelUiEvent.OptInDraftChanged("us-ca"));
        idle();
        assertTrue(model.getState().getValue().isOptInDraftValid());

        model.handleUiEvent(ConsentPanelUiEvent.AddOptInRegion.INSTANCE);
        idle();

        // The draft was typed as "us-ca" but is looked up as "US-CA", because it is stored
        // upper-cased.
        assertTrue(repository.getOptInRegions().getValue().contains("US-CA"));
        assertEquals("", model.getState().getValue().getOptInDraft());
        assertTrue(model.getState().getValue().getOptInRegions().contains("US-CA"));
    }

    @Test
    public void aPartialDraftIsNotStored() {
        model.handleUiEvent(new ConsentPanelUiEvent.OptOutDraftChanged("u"));
        idle();
        model.handleUiEvent(ConsentPanelUiEvent.AddOptOutRegion.INSTANCE);
        idle();

        assertFalse(model.getState().getValue().isOptOutDraftValid());
        // The check is for "U" because that is the form a stored draft would take.
        assertFalse(repository.getOptOutRegions().getValue().contains("U"));
        // The rejected draft stays in the field, upper-cased, so it can still be finished.
        assertEquals("U", model.getState().getValue().getOptOutDraft());
    }

    /**
     * Robolectric's main looper is paused, so posted work runs only here; without it, the state
     * read after an event can still be the old one.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
