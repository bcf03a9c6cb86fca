/*
 * Tests the SDK's lower layers without any screen: the REST client's callbacks and the thread they
 * run on, JSON decoding, request signing, the input format checks, the age message and the
 * download record table. The post helper turns each callback into a string, adding a marker when
 * it ran off the main thread, so a test can compare the whole sequence at once.
 */
package com.daldara.game.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.download.DownLoadDAOImpl;
import com.daldara.game.common.download.ThreadInfoImpl;
import com.daldara.game.sdk.SdkTestCase;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PlumbingTest extends SdkTestCase {

    /** Posts and records each callback, with whether it ran on the main thread. */
    private List<String> post(String url, Map<String, String> params) {
        final List<String> calls = new ArrayList<>();
        TwitterRestClient.post(url, params, new BaseHttpResponseHandler() {
            private String thread() {
                // Empty on the main thread, so a recorded string matches its plain expected value
                // only when delivery happened there.
                return Looper.myLooper() == Looper.getMainLooper() ? "" : " OFF-MAIN";
            }

            @Override
            public void onStart() {
                calls.add("start" + thread());
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                calls.add("success " + statusCode + " " + new String(body) + thread());
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] body, Throwable error) {
                calls.add("failure " + statusCode + " " + new String(body) + " " + (error != null) + thread());
            }

            @Override
            public void onRetry(int retryNo) {
                calls.add("retry");
            }

            @Override
            public void onFinish() {
                calls.add("finish" + thread());
            }
        });
        // Waits for an exact "finish", which a callback delivered off the main thread would never
        // produce.
        idleUntil(() -> calls.contains("finish"));
        return calls;
    }

    @Test
    public void restClientPostsFormsAndAnswersOnTheMainThread() {
        // A TreeMap fixes the parameter order, and the values carry a space, an ampersand and a
        // non-ASCII character that the form encoding must carry through.
        Map<String, String> params = new TreeMap<>();
        params.put("appId", "a b&c");
        params.put("appKey", "键");
        List<String> ok = post(server.getBase() + "/v2/sdk/init", params);
        // Start, success and finish, with no retry in between.
        assertEquals(3, ok.size());
        assertEquals("start", ok.get(0));
        assertTrue(ok.get(1), ok.get(1).startsWith("success 200 {\"status\":1"));

        List<String> notFound = post(server.getBase() + "/nowhere", params);
        // A 404 reaches onFailure with the server's JSON body and a non-null error.
        assertEquals("failure 404 {\"status\":0,\"msg\":\"not found\"} true", notFound.get(1));

        // Nothing listens on port 1, so the failure has status 0, an empty body (hence the two
        // spaces) and an error.
        List<String> noServer = post("http://127.0.0.1:1/v2/sdk/init", params);
        assertEquals("failure 0  true", noServer.get(1));
    }

    @Test
    public void jsonDecodeKeepsNestedObjectsAndFallsBack() {
        Map<String, Object> map = new JsonObjectCoder().decode(
                "{\"status\":1,\"orderInfo\":{\"orderNum\":\"DR1\",\"orderMoney\":\"6.0\"},\"items\":[{\"name\":\"a\"}]}", null);
        assertEquals("DR1", ((Map<?, ?>) map.get("orderInfo")).get("orderNum"));
        assertEquals("a", ((Map<?, ?>) ((List<?>) map.get("items")).get(0)).get("name"));
        // Text that is not JSON decodes to null instead of throwing.
        assertNull(new JsonObjectCoder().decode("<html>", null));
    }

    @Test
    public void signIsMd5OfSortedEntriesAndKey() {
        // A HashMap, so the expected signature cannot depend on insertion order.
        Map<String, String> params = new java.util.HashMap<>();
        params.put("serverId", "s1");
        params.put("money", "6.0");
        params.put("roleId", "r1");
        assertEquals("0271ba7ae5f2dfe299f155db49e54985", SdkUrl.getSign(params, "K"));
    }

    @Test
    public void formatChecks() {
        Utils utils = Utils.getInstance();
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The first two 18-character values differ only in their last character, and a
        // 17-character value is refused, so the check covers more than length.
        assertTrue(utils.formatIdentify(context, "11010519491231002X"));
        assertFalse(utils.formatIdentify(context, "110105194912310021"));
        assertFalse(utils.formatIdentify(context, "11010519491231002"));
        assertTrue(utils.formatRealName(context, "阿凡提·买买提"));
        assertFalse(utils.formatRealName(context, "张"));
        assertFalse(utils.formatRealName(context, "Zhang San"));
        assertTrue(utils.formatPhone(context, "13800138000"));
        assertFalse(utils.formatPhone(context, "23800138000"));
        assertTrue(utils.formatPhoneCode(context, "123456"));
        assertFalse(utils.formatPhoneCode(context, "123"));
        // 17 and 18 sit on either side of the adult boundary.
        assertEquals("{\"age\":17,\"adult\":false}", Utils.formatAgeMsg(17));
        assertEquals("{\"age\":18,\"adult\":true}", Utils.formatAgeMsg(18));
    }

    @Test
    public void downloadTableSavesLooksUpUpdatesAndDeletes() {
        DownLoadDAOImpl dao = new DownLoadDAOImpl(RuntimeEnvironment.getApplication());
        String url = "http://127.0.0.1/game.apk";
        // getApkInfo is true while the table holds no record for the URL, and false once one is
        // saved.
        assertTrue(dao.getApkInfo(url));
        dao.saveApkInfo(new ThreadInfoImpl("icon", url, 0, 0, 900, 0, 0, "game", 900));
        assertFalse(dao.getApkInfo(url));
        // Only the downloaded size moves to 300; the total size stays 900.
        dao.updateInfo(0, 300, 0, url);
        assertEquals(300, dao.getThreadInfos(url).getBeforedownload_size());
        assertEquals(900, dao.getThreadInfos(url).getSize());
        assertEquals("game", dao.getThreadInfoList(0).get(0).getApkName());
        dao.delete(url);
        assertTrue(dao.getApkInfo(url));
        assertNull(dao.getThreadInfos(url));
    }
}
