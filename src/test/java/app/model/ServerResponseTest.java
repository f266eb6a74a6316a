package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerResponseTest {

    @Test
    public void readsTheConfigurationAsSplashDoes() {
        String json = "{\"statuscode\":1,\"disabled_ad\":0,\"meta_values\":{\"ad_data\":[{\"name\":\"A\","
                + "\"image\":\"http://127.0.0.1/a.png\",\"package_name\":\"com.example.a\"}],"
                + "\"admob_ad_id\":{\"banner\":\"b1\",\"interstitial\":\"i1\"},\"ad_ratio\":{\"facebook\":30,\"google\":70},"
                + "\"rate_us_count\":4,\"current_app_version\":7}}";
        ServerResponse response = new Gson().fromJson(json, ServerResponse.class);
        assertEquals(1, response.statusCode);
        assertEquals("com.example.a", response.metaValues.adData.get(0).packageName);
        assertEquals("b1", response.metaValues.admobAdIds.bannerId);
        assertEquals(70, response.metaValues.adRatio.googleRatio);
        assertEquals(4, response.metaValues.rateUsCount);
        assertNull(response.metaValues.facebookAdIds);
    }
}
