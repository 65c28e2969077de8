/*
 * Drives a server-defined wizard from an Android screen. It wraps a WizardInstance, sends start
 * requests and action events through it, and routes the server's reply, a list of MessageEvents,
 * through WizardResponseCallback into processResponse, which turns each event into a handler that
 * calls back on this object. Outgoing HTTP goes through the inner WizardHttpHelper, which shows a
 * progress dialog, checks connectivity and hands status and body to the client library's callback.
 * Components register themselves here as bottom actions, search, back-key actions or
 * activity-result handlers, and resetView clears that per-screen state. The initialized flag
 * decides whether a failed or cancelled request closes the whole wizard.
 */
package pl.welvero.imapmobile.view.wizard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.IWizardActivity;
import pl.welvero.imapmobile.common.HttpAsyncRequest;
import pl.welvero.imapmobile.common.event.GPEventBus;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.view.wizard.component.WizardComponent;
import pl.welvero.imapmobile.view.wizard.event.WizardEventHandler;
import pl.welvero.imapmobile.view.wizard.event.WizardEventHandlerFactory;
import pl.welvero.wizard.client.HttpHelper;
import pl.welvero.wizard.client.HttpResponseCallback;
import pl.welvero.wizard.client.WizardClientException;
import pl.welvero.wizard.client.WizardEventsResponseCallback;
import pl.welvero.wizard.client.WizardInstance;
import pl.welvero.wizard.model.event.MessageEvent;
import pl.welvero.wizard.model.event.action.Action;
import pl.welvero.wizard.model.event.action.ActionEvent;
import pl.welvero.wizard.model.event.showComponent.ComponentAction;

public class WizardHandler {

    private final IWizardActivity activity;

    private final WizardInstance wizardInstance;

    private String TAG = getClass().getSimpleName();

    /**
     * Created lazily by getResponseCallback and then reused for every start and sendEvents call,
     * so every reply from the client library ends up in processResponse.
     */
    private WizardResponseCallback responseCallback;

    /**
     * False until the first response has been processed; while it is false, a failed or cancelled
     * request in WizardHttpHelper closes the wizard.
     */
    private boolean initialized = false;

    /**
     * Base address for storeBlob, which appends a "store" path segment to it; set through
     * setBlobUrl.
     */
    private String blobUrl;

    /**
     * Starts at 1 and is never reset here, so ids keep growing across screens, including across
     * resetView.
     */
    private int componentId = 1;

    /**
     * Filled by the button components' updateWizard and emptied by resetView.
     */
    private List<WizardComponent> bottomActions;

    /**
     * Null means the current screen has no search; updateSearchView then hides the search menu
     * item and getSearchQuery returns null.
     */
    private WizardComponent searchComponent;

    /**
     * Kept so getSearchQuery can read the text typed into the most recently configured search
     * view.
     */
    private SearchView searchView;

    /**
     * Copy-on-write, so unregisterAllEventListeners iterates a snapshot and can remove entries
     * through unregisterEventSubscriber without a ConcurrentModificationException.
     */
    private List<Object> listeners = new CopyOnWriteArrayList<>();

    /**
     * Handlers are only added here, never removed, so they stay across screens.
     */
    private List<WizardActivityResultHandler> resultHandlers;

    /**
     * The language sent with requests is the two- or three-letter code of the device's default
     * locale, and the client id comes from the hosting activity.
     */
    public WizardHandler(String serviceUrl, String wizardId, IWizardActivity activity) {
        this.activity = activity;
        this.bottomActions = new ArrayList<>();
        this.resultHandlers = new ArrayList<>();
        this.wizardInstance = new WizardInstance(serviceUrl, wizardId, new WizardHttpHelper());
        this.wizardInstance.setLang(Locale.getDefault().getLanguage());
        this.wizardInstance.setClientId(activity.getClientId());
    }

    /**
     * Tracked locally as well as on the bus so unregisterAllEventListeners can later find and drop
     * every listener added through this handler.
     */
    public void registerEventListener(Object eventListener) {
        this.listeners.add(eventListener);
        GPEventBus.getInstance().register(eventListener);
    }

    public void unregisterEventSubscriber(Object eventListener) {
        this.listeners.remove(eventListener);
        GPEventBus.getInstance().unregister(eventListener);
    }

    public void unregisterAllEventListeners() {
        for (Object eventListener : listeners) {
            unregisterEventSubscriber(eventListener);
        }
    }

    /**
     * A WizardClientException is only printed, so the caller gets no signal and initialized stays
     * false.
     */
    public void initialize() {
        try {
            wizardInstance.start(getResponseCallback());
        } catch (WizardClientException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as initialize, but the start request also carries the given data map.
     */
    public void initializeWithData(Map<String, Object> wizardData) {
        try {
            wizardInstance.startWithData(wizardData, getResponseCallback());
        } catch (WizardClientException ex) {
            ex.printStackTrace();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void sendEvents(List<MessageEvent> events) {
        try {
            wizardInstance.sendEvents(events, getResponseCallback());
        } catch (WizardClientException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each event gets its handler from the factory; events with no handler are skipped. Listeners
     * are dropped before fire runs, so any listener that fire itself registers survives; doing it
     * afterwards would remove those too.
     */
    public void processResponse(List<MessageEvent> events) {
        this.initialized = true;
        for (MessageEvent event : events) {
            WizardEventHandler eventHandler = WizardEventHandlerFactory.create(event);
            if (eventHandler != null) {
                if (eventHandler.isUnregisterAllEvents()) {
                    unregisterAllEventListeners();
                }
                eventHandler.fire(event, this);
            }
        }
    }

    public void closeWizard() {
        activity.closeWizard();
    }

    /**
     * Passing nulls, as resetView does, clears the back-key binding.
     */
    public void attachActionToBack(String actionId, String componentId) {
        activity.attachActionToBack(actionId, componentId);
    }

    /**
     * Collects every form value from the current content view into the action; with no content
     * view, an empty map is sent. The action is wrapped in a one-element event list.
     */
    public void sendAction(String actionId, String componentId) {
        Log.d(TAG, "Sending action: actionId=" + actionId + " from componentId=" + componentId);
        Action interaction = new Action();
        interaction.setActionId(actionId);
        interaction.setComponentId(componentId);
        Map<String, Object> componentsValues = new HashMap<>();
        if (getWizardActivity().getWizardContentView() != null) {
            getWizardActivity().getWizardContentView().populateFormDate(componentsValues);
        }
        interaction.setFormData(componentsValues);
        Log.d(TAG, "Action formData=" + componentsValues);

        ActionEvent event = new ActionEvent();
        event.setParameters(interaction);

        List<MessageEvent> events = new ArrayList<>();
        events.add(event);
        sendEvents(events);
    }

    /**
     * Clears per-screen state only; the component id counter, event listeners and result handlers
     * are left as they are.
     */
    public void resetView() {
        activity.attachActionToBack(null, null);
        searchComponent = null;
        updateTitle(null);
        updateDescription(null);
        bottomActions.clear();
    }

    public void updateTitle(String title) {
        activity.updateTitle(title);
    }

    public void updateDescription(String description) {
        activity.updateDescription(description);
    }

    private WizardEventsResponseCallback getResponseCallback() {
        if (responseCallback == null) {
            responseCallback = new WizardResponseCallback();
        }
        return responseCallback;
    }

    public void addBottomActionComponent(WizardComponent comp) {
        bottomActions.add(comp);
    }

    public List<WizardComponent> getBottomActions() {
        return bottomActions;
    }


    public void setSearchComponent(WizardComponent component) {
        this.searchComponent = component;
    }

    /**
     * One listener is installed per submit action, and each call to setOnQueryTextListener
     * replaces the previous one, so with several submit actions the last one handles submits.
     * Returning true from both callbacks tells the view the event was handled.
     */
    public void updateSearchView(final SearchView searchView, final MenuItem mSearchMenuItem) {
        this.searchView = searchView;

        if (searchComponent != null) {
            for (final ComponentAction action : searchComponent.getDefinition().getComponentState().getActions()) {
                if ("submit".equals(action.getType())) {
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            // The query is trimmed, so a query of only spaces becomes empty and
                            // nothing is sent.
                            if (getSearchQuery() != null && !getSearchQuery().isEmpty()) {
                                searchView.clearFocus();
                                sendAction(action.getActionId(), searchComponent.getDefinition().getComponentId());
                                MenuItemCompat.collapseActionView(mSearchMenuItem);
                            }
                            return true;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            return true;
                        }
                    });
                }
            }
            searchView.setQueryHint(searchComponent.getDefinition().getComponentState().getAlias());
            mSearchMenuItem.setVisible(true);
        } else {
            searchView.setOnQueryTextListener(null);
            searchView.setQueryHint(activity.getActivity().getString(R.string.search));
            mSearchMenuItem.setVisible(false);
        }
    }

    public String getCurrentSerializedState() {
        return wizardInstance.stateToString();
    }

    /**
     * Restores only the client state; it neither sends a request nor sets initialized.
     */
    public void initializeWithSerializedState(String state) {
        this.wizardInstance.stateFromString(state);
    }

    /**
     * Null unless both a search component and a search view are present; otherwise the typed text
     * with surrounding whitespace removed.
     */
    public String getSearchQuery() {
        if (searchComponent != null) {
            if (searchView != null) {
                return searchView.getQuery().toString().trim();
            }
        }
        return null;
    }

    public void setBlobUrl(String blobUrl) {
        this.blobUrl = blobUrl;
    }

    public String getBlobUrl() {
        return blobUrl;
    }

    /**
     * Posts the raw bytes to the blob address with "store" appended as a path segment. The length
     * is logged before the try block, so a null array throws to the caller instead of reaching
     * blobNotStored. Exceptions raised while building or starting the request go to blobNotStored;
     * the body of a completed request goes to blobStored.
     */
    public void storeBlob(byte[] fileContent, final BlobStoreCallback callback) {
        Log.d(TAG, "length of blob: " + fileContent.length);
        try {
            Uri uri = Uri.parse(blobUrl);
            uri = uri.buildUpon().appendPath("store").build();

            HttpAsyncRequest<String> httpAsyncRequest = new HttpAsyncRequest<String>(uri.toString(), fileContent) {
                @Override
                public void afterExecute(final String result) {
                    Log.d("StoreBlobResponse", result);
                    callback.blobStored(result);
                }
            };
            httpAsyncRequest.execute();
        } catch (Exception ex) {
            callback.blobNotStored(ex.getMessage());
        }
    }

    /**
     * Post-increment: the first call returns 1 and leaves 2 for the next.
     */
    public int getNextComponentId() {
        return componentId++;
    }

    public void addResultHandler(WizardActivityResultHandler resultHandler) {
        this.resultHandlers.add(resultHandler);
    }

    /**
     * Every registered handler receives every result, in the order they were added.
     */
    public void runActivityResultsHandlers(int requestCode, int resultCode, Intent data) {
        for (WizardActivityResultHandler resultHandler : resultHandlers) {
            resultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Activity getContext() {
        return activity.getActivity();
    }

    public IWizardActivity getWizardActivity() {
        return activity;
    }

    /**
     * Obsługa requestów HTTP po stronie interfejsu
     */
    private class WizardHttpHelper implements HttpHelper {

        /**
         * The progress dialog is shown before the connectivity check and dismissed on every path:
         * response, error, failure, cancel, or no connection.
         */
        @Override
        public void doPost(String url, Map<String, String> headers, String content, final HttpResponseCallback httpResponseCallback) {
            // Indeterminate and cancelable, so the user can cancel it with the back key or a touch
            // outside, which triggers the cancel listener below.
            final ProgressDialog progressDialog = ProgressDialog.show(activity.getActivity(), activity.getActivity().getString(R.string.pleaseWait), activity.getActivity().getString(R.string.loadingData), true, true);
            Log.d(TAG, "Post req: " + content + " " + url);
            if (Utils.getInstance().isConnectedToInternet(activity.getActivity())) {
                final HttpAsyncRequest<String> httpAsyncRequest = new HttpAsyncRequest<String>(url, content, headers, false) {
                    @Override
                    public void afterExecute(final String responseData) {
                        // The callback may throw WizardClientException while handling the
                        // response, for example on an unexpected status; that goes to onFailure,
                        // and the dialog is dismissed either way.
                        try {
                            Log.d(TAG, "Post res: " + getResponseCode() + " " + getResponseMessage());
                            Log.d(TAG, "Post res: " + responseData);
                            httpResponseCallback.onResponse(getResponseCode(), responseData);
                        } catch (WizardClientException ex) {
                            onFailure(ex);
                        } finally {
                            progressDialog.dismiss();
                        }
                    }

                    // An error status or no answer reaches the wizard callback as an error.
                    @Override
                    public void onError(String error) {
                        try {
                            httpResponseCallback.onError(error);
                        } catch (WizardClientException ex) {
                            onFailure(ex);
                        } finally {
                            progressDialog.dismiss();
                        }
                    }

                    // Logs the error, shows a short toast, and closes the wizard when no response
                    // has yet been processed.
                    private void onFailure(WizardClientException ex) {
                        Log.e(TAG, "Błąd podczas realizacji zapytania", ex);
                        Toast.makeText(activity.getActivity().getBaseContext(), R.string.operation_error,
                                Toast.LENGTH_SHORT).show();

                        progressDialog.dismiss();

                        if (!initialized) {
                            closeWizard();
                        }
                    }
                };
                // Cancelling the dialog cancels the request; before the first processed response,
                // the wizard is closed as well.
                progressDialog.setOnCancelListener(dialog -> {
                    Log.d(TAG, "Post cancel");
                    httpAsyncRequest.cancel();
                    progressDialog.dismiss();

                    if (!initialized) {
                        closeWizard();
                    }
                });
                // The request body is sent as UTF-8 JSON.
                httpAsyncRequest.setContentType("application/json;charset=UTF-8");
                httpAsyncRequest.execute();
            } else {
                progressDialog.dismiss();
                new AlertDialog.Builder(activity.getActivity())
                        .setMessage(R.string.connectionError)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                closeWizard();
                            }
                        })
                        .setNeutralButton(R.string.settings, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                activity.getActivity().startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Bridges the client library to processResponse.
     */
    private class WizardResponseCallback implements WizardEventsResponseCallback {

        @Override
        public void onEventsReceived(List<MessageEvent> events) throws WizardClientException {
            processResponse(events);
        }
    }

    /**
     * Results of storeBlob are reported through this interface, with the response body or an error
     * message.
     */
    public interface BlobStoreCallback {
        void blobStored(String blobUrl);

        void blobNotStored(String errorMessage);
    }

}
