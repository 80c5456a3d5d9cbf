/*
 * Holds the route being edited, its undo history and the state of routing requests as LiveData for
 * the UI. The routing engine is chosen once in the constructor from the "pref.routing.engine"
 * preference. push, undo and redo move an index through a list of route states and publish the
 * route at that index. computeRoute asks the engine to route one segment, writes the result into
 * that segment, then republishes the route and its stats.
 */
package com.misanix.hellaspath.routing;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.misanix.hellaspath.model.Route;

import java.util.ArrayList;
import java.util.List;

public class RouteEditViewModel extends AndroidViewModel {

    static final String TAG = "RouteEditViewModel" ;
    private final MutableLiveData<Route> data;

    /**
     * List of route states. currentRouteIdx points at the one shown, and entries after it are redo
     * states; the list starts with one empty Route.
     */
    private final MutableLiveData<List<Route>> undoStack;
    int currentRouteIdx;

    private final MutableLiveData<Boolean> hasSelection, isRoutingActive, routingSuccess;
    private final MutableLiveData<String> routingFailed;

    private final MutableLiveData<Route.Stats> routeStats;
    private RoutingEngine routingEngine;


    public RouteEditViewModel(Application application) {
        super(application);

        data = new MutableLiveData<>();
        routeStats = new MutableLiveData<>(new Route.Stats());

        undoStack = new MutableLiveData<>(new ArrayList<>());
        hasSelection = new MutableLiveData<>(false);
        isRoutingActive = new MutableLiveData<>(false);
        routingSuccess = new MutableLiveData<>(false);
        routingFailed = new MutableLiveData<>(null);

        currentRouteIdx = 0;

        Route r = new Route();
        data.setValue(r);
        undoStack.getValue().add(r);

        currentRouteIdx = 0;


        // Only the value "osrm" picks the OSRM engine. Anything else, including the default, uses
        // BRouter.
        String rEngine = com.misanix.hellaspath.Application.prefs().getString("pref.routing.engine", "brouter");
        if ( rEngine.equals("osrm") ) {
            routingEngine = new OSRMRoutingEngine(com.misanix.hellaspath.Application.getExecutor());
        }
        else
            routingEngine = new BRouterEngine(com.misanix.hellaspath.Application.getExecutor());
    }

    public Route getRoute() { return data.getValue() ; }

    public LiveData<Route> getRouteData() { return data ; }

    public LiveData<Route.Stats> routeStats() {
        return routeStats;
    }

    public LiveData<List<Route>> getUndoStack() {
        return undoStack;
    }

    public LiveData<Boolean> getRoutingActive() { return isRoutingActive; }
    public LiveData<String> getRoutingFailed() { return routingFailed; }
    public LiveData<Boolean> getRoutingSuccess() { return routingSuccess; }

    public void updateRoute(Route.Stats stats) { routeStats.postValue(stats) ; }

    /**
     * Stores r in the current slot, drops all redo entries, and moves the current route object to
     * the end so it stays the one being edited. With stack [A] at index 0, push(B) gives [B, A] at
     * index 1 and keeps A published, and undo then shows B. It uses setValue, so it must run on
     * the main thread.
     */
    public void push(Route r ) {

        List<Route> s = undoStack.getValue();
        s.subList(currentRouteIdx + 1, s.size()).clear();
        Route currr = s.get(currentRouteIdx);
        s.set(currentRouteIdx, r);
        s.add(currr);

        currentRouteIdx = s.size() - 1;

        data.setValue(currr);

        undoStack.setValue(s);
    }

    public void undo() {

        if ( canUndo() ) {
            List<Route> s = undoStack.getValue();
            Route r = s.get(--currentRouteIdx);
            data.setValue(r);
            // Stats live in their own LiveData, not in the stack, so they are recomputed for the
            // restored route and posted.
            updateRoute(r.computeStats());
            undoStack.setValue(s);
        }
    }

    public void redo() {

        if ( canRedo() ) {
            currentRouteIdx++;
            List<Route> s = undoStack.getValue();
            Route r = s.get(currentRouteIdx);
            data.setValue(r);
            updateRoute(r.computeStats());
            undoStack.setValue(s);
        }

    }

    public boolean canUndo() { return currentRouteIdx > 0 ; }
    /**
     * True while entries follow the current index, that is after an undo not yet followed by push.
     */
    public boolean canRedo() { return currentRouteIdx < undoStack.getValue().size() - 1 ; }


    public LiveData<Boolean> getSelection() {
        return hasSelection ;
    }

    public void selectionChanged(boolean selected) {
        hasSelection.setValue(selected);
    }

    public void computeRoute(Route route, Route.Segment segment, int profile) {

        // profile 0 means no routing
        if ( profile != RoutingEngine.NO_ROUTING && BRouterEngine.isInstalled() ) {

            isRoutingActive.postValue(true);
            // The engine calls back from its executor thread, so every LiveData here is updated
            // with postValue.
            routingEngine.query(profile, segment.p1, segment.p2, new RoutingEngine.Callback() {
                @Override
                public void onRoutingFinished(RoutingEngine.Result r) {
                    if ( r != null ) {
                        // The segment is changed in place. Its points are replaced and its
                        // endpoints moved to the positions the engine returned, so the route
                        // object already holds the change before it is posted again.
                        segment.routePts.clear();
                        segment.routePts.addAll(r.coords);
                        segment.p1.setLatitude(r.p1.getLatitude());
                        segment.p1.setLongitude(r.p1.getLongitude());
                        segment.p2.setLatitude(r.p2.getLatitude());
                        segment.p2.setLongitude(r.p2.getLongitude());

                        segment.subSegments = r.subSegments;
                        segment.cmds = r.cmds;

                        segment.updateMeasurements(RoutingProfile.fromId(profile));

                        updateRoute(route.computeStats());
                        data.postValue(route);

                        routingSuccess.postValue(true);
                    }

                    // A null result only clears the active flag. Failure messages arrive through
                    // onRoutingError.
                    isRoutingActive.postValue(false);

                }

                @Override
                public void onRoutingError(String msg) {
                    routingFailed.postValue(msg);
                    isRoutingActive.postValue(false);
                }
            });
        }
        else
            segment.updateMeasurements(RoutingProfile.fromId(profile));
    }
}
