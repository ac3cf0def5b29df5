/*
 * Runs the review-app repository against a hand-written API. The API serves two list pages, the
 * first linking to the second, plus per-app details, and it records every call with its
 * authorization value. The suspend repository method is driven from Java through
 * BuildersKt.runBlocking, and the fake methods return plain values without suspending. The test
 * checks three things: both pages are fetched before any details, every call carries the same
 * authorization, and only the app whose services yield both an API address and an accounts address
 * is kept.
 */
package com.elnorel.elnorel.data.repository;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.doors.release.ReviewAppMapper;
import app.review.ReviewApp;
import com.elnorel.elnorel.data.retrofit_api.ReviewAppApi;
import com.elnorel.elnorel.model.dto.ReviewAppDto;
import com.elnorel.elnorel.model.dto.ReviewAppPageInfo;
import com.elnorel.elnorel.model.dto.ReviewAppRoot;
import com.elnorel.elnorel.model.dto.ReviewAppService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** In Java, because the repository is internal to the app's Kotlin module. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReviewAppsRepositoryImplTest {

    /**
     * The repository's first request must match this url exactly, because the fake answers any
     * other url as the last page.
     */
    private static final String FIRST_PAGE = "https://review-apps.example/api/discovery/v1/review_apps/";
    private static final String SECOND_PAGE = FIRST_PAGE + "?page=2";

    private static ReviewAppDto app(int id, List<ReviewAppService> services) {
        // The name is derived from the id: app(7, null) is named app-7.
        return new ReviewAppDto(id, "app-" + id, null, null, null, services);
    }

    /** The discovery service: two pages of one app each, and each app's services. */
    private final List<String> requests = new ArrayList<>();
    private final ReviewAppApi service = new ReviewAppApi() {
        @Override
        public Object getReviewApps(String url, String authorization, Continuation<? super ReviewAppRoot<List<ReviewAppDto>>> continuation) {
            requests.add(url + " " + authorization);
            // Any url other than the first page is answered as the final page, with no page info,
            // which ends the paging.
            return url.equals(FIRST_PAGE)
                    ? new ReviewAppRoot<>(Collections.singletonList(app(7, null)), new ReviewAppPageInfo(SECOND_PAGE))
                    : new ReviewAppRoot<>(Collections.singletonList(app(8, null)), null);
        }

        @Override
        public Object getReviewAppDetails(String authorization, int reviewAppId, Continuation<? super ReviewAppRoot<ReviewAppDto>> continuation) {
            requests.add(reviewAppId + " " + authorization);
            // Core names its API host among other urls; app 8 lists no services.
            List<ReviewAppService> services = reviewAppId == 7
                    ? Arrays.asList(new ReviewAppService(1, "Core", Arrays.asList("web7.example", "api7.example")),
                            new ReviewAppService(2, "Accounts", Collections.singletonList("accounts7.example")))
                    : null;
            // The details repeat the id with the services filled in, and the list entries carry
            // none, so the kept app's addresses come only from this call.
            return new ReviewAppRoot<>(app(reviewAppId, services), null);
        }
    };

    @Test
    public void everyPageIsFollowedAndOnlyAppsWithBothAddressesAreKept() throws Exception {
        ReviewAppsRepositoryImpl repository = new ReviewAppsRepositoryImpl(service, new ReviewAppMapper());

        List<ReviewApp> apps = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> repository.getReviewApps("qa", "secret", continuation));

        // The leading space matches the separator that the fake puts between the url or id and the
        // authorization.
        String basic = " Basic cWE6c2VjcmV0";
        assertEquals(Arrays.asList(FIRST_PAGE + basic, SECOND_PAGE + basic, "7" + basic, "8" + basic), requests);
        assertEquals(1, apps.size());
        assertEquals(7, apps.get(0).getId());
        // The Core service's api host is chosen over its web host and given an https scheme.
        assertEquals("https://api7.example", apps.get(0).getApiUrl());
        assertEquals("https://accounts7.example", apps.get(0).getAccountsUrl());
    }
}
