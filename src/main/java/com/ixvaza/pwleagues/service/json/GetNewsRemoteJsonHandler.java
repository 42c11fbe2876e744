/*
 * Parses a JSON array of news objects into one provider batch for the authority given by
 * PWLUriHelper. The batch holds a delete of the competition's existing news rows, followed by one
 * insert per array element. parse only builds and returns the batch.
 */
package com.ixvaza.pwleagues.service.json;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.utils.Lists;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces the news rows of one competition with the array in the response.
 */
public class GetNewsRemoteJsonHandler extends JsonHandler {

	/**
	 * Keys read from each response object; each one feeds one column in the inserts below.
	 */
	private interface JsonKeys {
		String TITLE = "titulo";
		String DATE = "fecha";
		String TEXT = "texto";
		String URL = "url";
		String IMAGE = "imagen";
	}

	private final Context mContext;
	private final String mCompetition;
	private final PWLUriHelper mUriHelper;

	public GetNewsRemoteJsonHandler(Context context, PWLUriHelper uriHelper, String competition) {
		super(uriHelper.getAuthority());
		mContext = context;
		mCompetition = competition;
		mUriHelper = uriHelper;
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String jsonString,
			ContentResolver resolver) throws JSONException, IOException {
		// An empty array still yields the delete, so applying the batch leaves the competition
		// with no news rows.
		final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
		final JSONArray jsonArray = new JSONArray(jsonString);

		final Uri uri = mUriHelper.buildNewsUri();
		// Only this competition's rows are deleted, first, so the inserts below replace them.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
		builder.withSelection("competition=?", new String[] { mCompetition });
		batch.add(builder.build());

		for (int i = 0; i < jsonArray.length(); i++) {
			// getString throws JSONException when a key is missing or the element is not an
			// object, which aborts the whole parse, so no partial batch is returned.
			final JSONObject row = jsonArray.getJSONObject(i);
			builder = ContentProviderOperation.newInsert(uri);
			// Every row is tagged with the competition so that the next delete selects it.
			builder.withValue("competition", mCompetition);
			builder.withValue("new_title", row.getString(JsonKeys.TITLE));
			builder.withValue("new_date", row.getString(JsonKeys.DATE));
			builder.withValue("news_text", row.getString(JsonKeys.TEXT));
			builder.withValue("news_url", row.getString(JsonKeys.URL));
			builder.withValue("new_image", row.getString(JsonKeys.IMAGE));
			batch.add(builder.build());
		}
		return batch;
	}
}
