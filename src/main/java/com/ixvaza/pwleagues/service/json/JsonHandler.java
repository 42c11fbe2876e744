/*
 * Base class for the response handlers: a subclass overrides parse to return a batch of
 * ContentProviderOperation, or parseToObject to return one ModelResult, and callers drive them
 * through parseAndApply or parseAndGet. parseAndApply applies a non-null batch with
 * ContentResolver.applyBatch against the authority given at construction; parseAndGet stores the
 * parsed object in mResult for getResult. Both report each failure to analytics through
 * GoogleAnalyticsHelper and then rethrow, parse and read errors as PWLJsonException and batch
 * errors as RuntimeException. The default hooks return null, so a handler overriding neither
 * applies nothing and leaves getResult null.
 */
package com.ixvaza.pwleagues.service.json;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.google.android.gms.analytics.StandardExceptionParser;
import com.ixvaza.pwleagues.app.PWLApplication;
import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.service.utils.RemoteExecutor;
import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Generic handler for parsing JSON responses.
 */
public abstract class JsonHandler {
	/**
	 * getClass() is evaluated per instance, so each subclass gets its own canonical name rather
	 * than JsonHandler's.
	 */
	protected final String TAG = getClass().getCanonicalName();
	/**
	 * Only parseAndApply reads the authority; the no-argument constructor leaves it null.
	 */
	private final String mAuthority;
	/**
	 * Replaced on each successful parseAndGet; when parsing throws, the assignment is skipped and
	 * the previous value stays.
	 */
	private ModelResult mResult;

	/**
	 * Local parsing, doesn't require to be attached to a ContentProvider.
	 */
	public JsonHandler() {
		mAuthority = null;
	}

	/**
	 * Attach to against given ContentProvider authority, usually when
	 * issuing multiple {@link ContentProviderOperation} against that provider.
	 */
	public JsonHandler(String authority) {
		mAuthority = authority;
	}

	/**
	 * Parse the given JSON string and apply any
	 * {@link ContentProviderOperation} against the internal authority.
	 */
	public void parseAndApply(String jsonString, ContentResolver resolver) throws RemoteExecutor.PWLJsonException {
		try {
			final ArrayList<ContentProviderOperation> batch = parse(jsonString, resolver);
			// A null batch is what the default parse returns, and it means there is nothing to
			// apply.
			if (batch != null){
				resolver.applyBatch(mAuthority, batch);
				
			}
		} catch (JSONException e) {
			// Every catch sends the exception description, tagged with the current thread's name,
			// to analytics before rethrowing, so the failure is both reported and passed on to the
			// caller.
			GoogleAnalyticsHelper.trackException(PWLApplication.getAppContext(), new StandardExceptionParser (PWLApplication.getAppContext(),null).getDescription(Thread
					.currentThread().getName(), e));
			throw new RemoteExecutor.PWLJsonException("Problem parsing JSON response", e);
		} catch (IOException e) {
			GoogleAnalyticsHelper.trackException(PWLApplication.getAppContext(), new StandardExceptionParser (PWLApplication.getAppContext(),null).getDescription(Thread
					.currentThread().getName(), e));
			throw new RemoteExecutor.PWLJsonException("Problem reading response", e);
		} catch (RemoteException e) {
			GoogleAnalyticsHelper.trackException(PWLApplication.getAppContext(), new StandardExceptionParser (PWLApplication.getAppContext(),null).getDescription(Thread
					.currentThread().getName(), e));
			// Failures while applying the batch become unchecked RuntimeException, so they pass
			// callers that catch only PWLJsonException.
			throw new RuntimeException("Problem applying batch operation", e);
		} catch (OperationApplicationException e) {
			GoogleAnalyticsHelper.trackException(PWLApplication.getAppContext(), new StandardExceptionParser (PWLApplication.getAppContext(),null).getDescription(Thread
					.currentThread().getName(), e));
			throw new RuntimeException("Problem applying batch operation", e);
		}
	}
	
	public void parseAndGet(String jsonString) throws RemoteExecutor.PWLJsonException {
		try {
			this.mResult = parseToObject(jsonString);
		} catch (JSONException e) {
			// Unlike parseAndApply, this path also prints the stack trace before reporting.
			e.printStackTrace();
			GoogleAnalyticsHelper.trackException(PWLApplication.getAppContext(), new StandardExceptionParser (PWLApplication.getAppContext(),null).getDescription(Thread
					.currentThread().getName(), e));
			throw new RemoteExecutor.PWLJsonException("Problem parsing JSON response", e);
		} catch (IOException e) {
			e.printStackTrace();
			GoogleAnalyticsHelper.trackException(PWLApplication.getAppContext(), new StandardExceptionParser (PWLApplication.getAppContext(),null).getDescription(Thread
					.currentThread().getName(), e));
			throw new RemoteExecutor.PWLJsonException("Problem reading response", e);
		}
	}

	/**
	 * Parse the given JSON string.
	 * 
	 * @return Any {@link ContentProviderOperation} to apply a database batch,
	 *         or null to ignore.
	 */
	protected ArrayList<ContentProviderOperation> parse(String jsonString, ContentResolver resolver) throws JSONException, IOException {
		// The default yields no batch, so parseAndApply does nothing for handlers that only
		// override parseToObject.
		return null;
	}
	
	/**
	 * The default yields null, which parseAndGet stores, making getResult return null.
	 */
	protected ModelResult parseToObject(String jsonString) throws JSONException, IOException {
		return null;
	}

	public ModelResult getResult() {
		return mResult;
	}
	
	/**
	 * Names of the top-level properties for the result and for the result code of a remote call.
	 */
	protected interface JsonResponse {

	    String RESULT = "result";

	    /**
	     * Name of the JSON property holding the result code
	     * from a remote call.
	     */
	    String RESULT_CODE = "result_code";

	}
}
