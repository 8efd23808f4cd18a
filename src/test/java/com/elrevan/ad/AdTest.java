/*
 * Checks reward-video and channel ad calls once WSApplication's ad config has loaded. It counts
 * the result codes of each show and the behaviour reports StubServer collects. Each test first
 * waits until adIsReady holds for POSITION. play() then shows an ad and pumps until code 104
 * arrives; PLAYED is the code sequence of one full show. Reports are read back by uid, so each
 * test uses its own user or the guest it just logged in. The vendor classes' static switches are
 * reset in finally blocks, since they would change every later test in the same JVM.
 */
package com.elrevan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.FrameLayout;

import com.BelreDex.ProgramTest;
import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.ad.bean.RewardVideoBean;
import com.elrevan.ad.jinli.JinLiAd;
import com.elrevan.ad.lenven.LenvenAD;
import com.elrevan.ad.xiaomi.XiaoMiAD;
import com.elrevan.init.common.bean.ElrevanLoginRequest;
import com.elrevan.stubserver.StubServer;
import com.elrevan.utils.ResultCode;
import com.google.gson.JsonObject;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.mobgi.MobgiVideoAd;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Ads. WSApplication asks for the ad config; the four stand-in vendors serve position 10080001.
 */
public class AdTest extends ProgramTest {

    private static final String POSITION = "10080001";
    /**
     * The order matters: a full show reports 105, then 102, then 104, and nothing else.
     */
    private static final List<Integer> PLAYED = Arrays.asList(105, 102, 104);

    private final ElrevanSDK sdk = ElrevanSDK.getInstance();

    @Test
    public void rewardVideoPlaysReportsItsEventsAndIsUnpaid() {
        await("ads ready", () -> sdk.adIsReady(activity, POSITION));
        String user = "ad-user-" + System.nanoTime();

        // more shows than the four vendors: each one is answered, also once every vendor has played
        for (int i = 0; i < 6; i++) {
            // Every show uses the same user and extra; the extra comes back in each behaviour
            // report.
            Results played = play(r -> sdk.elreVanAdShow(activity, POSITION, user, "gold:10", r));
            assertEquals(PLAYED, codes(played));
        }

        // each show's start (1) and close (4) reach ad/upload/behavior, under that show's uuid
        await("behaviour reports", () -> count(reports(user), 1) == 6 && count(reports(user), 4) == 6);
        // The reports arrive in the background, hence the wait above. Six distinct uuids below
        // mean each show had its own, not one per vendor.
        Set<String> uuids = new HashSet<>();
        for (JsonObject report : reports(user)) {
            assertEquals(POSITION, report.get("ws_advertise_id").getAsString());
            assertEquals("gold:10", report.get("extra").getAsString());
            uuids.add(report.get("uuid").getAsString());
        }
        assertEquals(6, uuids.size());

        Results paid = new Results() { };
        sdk.elreVanAdIsPay(activity, user, paid);
        // None of the shows counted as paid, so the query answers AdNoPay.
        assertEquals(ResultCode.AdNoPay.getCode(), paid.await("isPay").code);
    }

    @Test
    public void channelAdCallsShowForTheStoredUserOneVendorAfterAnother() {
        await("ads ready", () -> sdk.adIsReady(activity, POSITION));
        // These four calls take no user id and use the weuser_id stored by the last login.
        List<Consumer<Results>> calls = Arrays.asList(
                r -> sdk.AdVideoShow(activity, POSITION, r),
                r -> sdk.AdIntersititialShow(activity, POSITION, r),
                r -> sdk.AdBannerShow(activity, POSITION, new FrameLayout(activity), r),
                r -> sdk.AdSplashShow(activity, POSITION, new FrameLayout(activity), r));

        // nobody logged in: no weuser_id stored
        for (Consumer<Results> call : calls) {
            Results refused = new Results() { };
            call.accept(refused);
            assertRefused(refused, "请传入用户ID或者广告位ID");
        }

        ElrevanLoginRequest guest = new ElrevanLoginRequest();
        guest.setMember_level("3");
        Results login = new Results() { };
        sdk.elreVanLogin(activity, false, guest, login);
        assertEquals(200, login.await("guest login").code);
        // The guest's uid is the one the four calls below use and the one the reports are filtered
        // by.
        String user = login.last().data.get("weuser_id").toString();

        for (Consumer<Results> call : calls) {
            assertEquals(PLAYED, codes(play(call)));
        }
        // four shows in a row: each went to the next loaded vendor (BaiDuQingTeng and JinLi both report 2)
        await("four starts", () -> count(reports(user), 1) == 4 && count(reports(user), 4) == 4);
        List<Integer> vendors = new ArrayList<>();
        Set<String> uuids = new HashSet<>();
        for (JsonObject report : reports(user)) {
            // Only starts (adtype 1) are collected; each carries the code of the vendor that
            // played it.
            if (report.get("adtype").getAsInt() == 1) {
                vendors.add(report.get("advertisers").getAsInt());
                uuids.add(report.get("uuid").getAsString());
            }
        }
        // Sorting makes the check independent of which vendor played first. Four different vendors
        // then give [1, 2, 2, 5].
        vendors.sort(null);
        assertEquals(Arrays.asList(1, 2, 2, 5), vendors);
        assertEquals(4, uuids.size());
    }

    @Test
    public void showRefusesMissingOrUnknownPositions() {
        await("ads ready", () -> sdk.adIsReady(activity, POSITION));
        String user = "ad-user-" + System.nanoTime();

        Results noPosition = new Results() { };
        sdk.elreVanAdShow(activity, "", user, "", noPosition);
        Results unknown = new Results() { };
        sdk.elreVanAdShow(activity, "10089999", user, "", unknown);
        // Both refusals are checked after a looper round, so they hold whether answered at once or
        // posted.
        idle();
        assertRefused(noPosition, "请传入用户ID或者广告位ID");
        assertRefused(unknown, "传入的广告位id错误");
        // An unknown position is never reported ready.
        assertFalse(sdk.adIsReady(activity, "10089999"));
    }

    @Test
    public void showAnswersPositionsWithoutAPlayableVideo() {
        await("ads ready", () -> sdk.adIsReady(activity, POSITION));
        // 10080002: no provider serves its type; 10080003 (listed after it): not a reward video
        for (String position : Arrays.asList("10080002", "10080003")) {
            Results refused = new Results() { };
            sdk.elreVanAdShow(activity, position, "ad-user-" + System.nanoTime(), "", refused);
            assertRefused(refused, "没有可用广告");
        }
    }

    @Test
    public void adaptersAnswerEarlyLoadsEarlyClosesAndLoadFailures() {
        await("ads ready", () -> sdk.adIsReady(activity, POSITION));
        RewardVideoBean bean = BaseAd.rewardVideoBean;

        // Shenqi: a second load before init has answered; a show before the video is fetched
        LenvenAD lenven = new LenvenAD();
        // The two loads run back to back before the looper turns, so the second arrives before
        // init has answered.
        lenven.loadRewardVideoAd(activity, bean, null);
        lenven.loadRewardVideoAd(activity, bean, null);
        Results early = new Results() { };
        lenven.showRewardVideo(activity, early);
        assertRefused(early, "没有可用广告");
        // This round lets init answer and the video be fetched, after which the show plays in
        // full.
        idle();
        assertEquals(PLAYED, codes(play(r -> lenven.showRewardVideo(activity, r))));

        // Mobgi: a show before the video has loaded; the user closes the video early, no play completion
        JinLiAd jinLi = new JinLiAd();
        jinLi.loadRewardVideoAd(activity, bean, null);
        Results notLoaded = new Results() { };
        jinLi.showRewardVideo(activity, notLoaded);
        assertRefused(notLoaded, "没有可用广告");
        idle();
        // closeEarly closes the video before completion, so 102 is missing from the codes.
        MobgiVideoAd.closeEarly = true;
        try {
            assertEquals(Arrays.asList(105, 104), codes(play(r -> jinLi.showRewardVideo(activity, r))));
        } finally {
            MobgiVideoAd.closeEarly = false;
        }

        // Mimo: a load with no fill after a good one, and a worker that cannot be created
        XiaoMiAD xiaoMi = new XiaoMiAD();
        Results loaded = new Results() { };
        xiaoMi.loadRewardVideoAd(activity, bean, loaded);
        assertEquals(ResultCode.AdEncouragLoadSucces.getCode(), loaded.await("load").code);
        Results noFill = new Results() { };
        Results noWorker = new Results() { };
        try {
            // The no-fill wait stays inside the try, so the switch is still set when the load's
            // answer arrives.
            AdWorkerFactory.failLoad = true;
            xiaoMi.loadRewardVideoAd(activity, bean, noFill);
            noFill.await("no fill");
            AdWorkerFactory.failCreate = true;
            // A new XiaoMiAD is used for the creation failure. Its refusal is asserted without
            // waiting, so it must arrive during this call.
            new XiaoMiAD().loadRewardVideoAd(activity, bean, noWorker);
        } finally {
            AdWorkerFactory.failLoad = AdWorkerFactory.failCreate = false;
        }
        assertRefused(noFill, "no fill");
        // The failed load clears the loaded flag that the good load had set.
        assertFalse(xiaoMi.rewardVideoAdIsLoad);
        assertRefused(noWorker, "worker not created");
    }

    /** Shows and waits until the video is closed. */
    private static Results play(Consumer<Results> show) {
        Results results = new Results() { };
        show.accept(results);
        // 104 ends a show. The codes before it are kept in order for the caller to compare.
        await("ad closed", () -> codes(results).contains(104));
        return results;
    }

    private static void assertRefused(Results results, String msg) {
        // Exactly one result: a refusal must not be followed by any other code.
        assertEquals(1, results.all.size());
        assertEquals(ResultCode.ERROR.getCode(), results.last().code);
        assertEquals(msg, results.last().msg);
    }

    private static List<Integer> codes(Results results) {
        List<Integer> codes = new ArrayList<>();
        for (ElreVanResult result : results.all) {
            codes.add(result.code);
        }
        return codes;
    }

    private static List<JsonObject> reports(String user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject report : StubServer.adBehaviors()) {
            // Only reports with a matching uid are kept, so other tests' reports held by
            // StubServer are ignored.
            if (user.equals(report.get("uid").getAsString())) {
                mine.add(report);
            }
        }
        return mine;
    }

    private static int count(List<JsonObject> reports, int adtype) {
        int n = 0;
        for (JsonObject report : reports) {
            n += report.get("adtype").getAsInt() == adtype ? 1 : 0;
        }
        return n;
    }
}
