/*
 * Turns the server's JSON object into a BannerInfo that carries only the ad network name, read
 * from the publishNetwork key, and returns it as the ModelResult of the JsonHandler parseToObject
 * override.
 */
package com.ixvaza.pwleagues.service.json;

import android.content.Context;

import com.ixvaza.pwleagues.data.model.BannerInfo;
import com.ixvaza.pwleagues.data.model.ModelResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBannerInfoRemoteJsonHandler extends JsonHandler {

    private interface JsonKeys {
        String ADNETWORK_NAME = "publishNetwork";
    }

    private String mLeague;
    private Context mContext;

    public GetBannerInfoRemoteJsonHandler(Context context) {
        super();
        mContext = context;

    }

    @Override
    protected ModelResult parseToObject(String json) throws JSONException, IOException {
        JSONObject json_object = new JSONObject(json);
        BannerInfo bannerInfo = new BannerInfo();
        // getString throws JSONException when publishNetwork is missing, so no BannerInfo is
        // returned.
        bannerInfo.setAdNetwork(json_object.getString(JsonKeys.ADNETWORK_NAME));
        return bannerInfo;

    }

}
