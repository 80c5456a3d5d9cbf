/*
 * Holds the route editor's state, each part exposed as LiveData: the route being edited, an
 * undo/redo history of Route objects with a cursor index, route statistics, a selection flag and
 * routing status flags. push records an edit; undo and redo move the cursor and republish the
 * route at it. computeRoute asks RoutingEngine for a path between a segment's two points, then
 * asks OnlineElevationFetcher for altitudes along it, and finally posts fresh statistics. push,
 * undo, redo and selectionChanged use setValue, so they must run on the main thread; the routing
 * callbacks use postValue instead.
 */
package com.misanix.hellaspath.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class RouteEditViewModel extends AndroidViewModel {

    static final String TAG = "RouteEditViewModel";

    private final MutableLiveData<Route> data = new MutableLiveData<>();
    /**
     * History list. currentRouteIdx points at the entry published in data, and starts at 0 with
     * the initial empty route.
     */
    private final MutableLiveData<List<Route>> undoStack = new MutableLiveData<>(new ArrayList<Route>());
    private final MutableLiveData<Route.Stats> routeStats = new MutableLiveData<>(new Route.Stats());


    private final MutableLiveData<Boolean> hasSelection = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> isRoutingActive = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> routingFailed = new MutableLiveData<>(false);

    private RoutingEngine routingEngine ;
    private OnlineElevationFetcher elevationDownloader ;

    int currentRouteIdx = 0;

    public RouteEditViewModel(Application application) {
        super(application);

        Route route = new Route() ;
        data.setValue(route);
        undoStack.getValue().add(route);
        currentRouteIdx = 0;

        routingEngine = new RoutingEngine(com.misanix.hellaspath.Application.getExecutor());
        elevationDownloader = new OnlineElevationFetcher(com.misanix.hellaspath.Application.getExecutor());
    }

    public Route getRoute(){ return data.getValue(); }

    public void updateRoute(Route.Stats stats) {
        routeStats.postValue(stats);
    }


    /**
     * Example: with stack [A] and cursor 0, push(B) drops nothing, puts B at index 0 and appends
     * A, giving [B, A] with cursor 1 and A still published. The passed route becomes the state to
     * undo to, while the object already being edited moves to the top.
     */
    public void push(Route route){


        List<Route> stack = undoStack.getValue();

        // Redo history, meaning everything after the cursor, is discarded before the new entry is
        // recorded.
        stack.subList(currentRouteIdx + 1, stack.size()).clear();

        Route r = stack.get(currentRouteIdx);
        stack.set(currentRouteIdx, route);
        stack.add(r);

        currentRouteIdx = stack.size() - 1;

         data.setValue(r);
        // Setting the same list instance still notifies observers, because setValue dispatches on
        // every call.
        undoStack.setValue(stack);
    }


    public void undo(){

        if ( canUndo() ) {

            List<Route> stack = undoStack.getValue();

            // Pre-decrement: with cursor 1 over [B, A], the cursor moves to 0 and B is published.
            Route route = stack.get(--currentRouteIdx);

            data.setValue(route);

            undoStack.setValue(stack);
        }
    }

    public void redo(){

        if ( canRedo() ) {

            ++currentRouteIdx;
            List<Route> stack = undoStack.getValue();

            Route route = stack.get(currentRouteIdx);

            data.setValue(route);

            undoStack.setValue(stack);
        }
    }

     public boolean canRedo(){
        return currentRouteIdx < undoStack.getValue().size() - 1;
    }

    public void selectionChanged(boolean sel){
        hasSelection.setValue(sel);
    }


    public void computeRoute(Route route, Route.Segment seg, int currentProfile ){

        // A profile of 0 returns at once: the segment stays untouched and no routing flag is
        // posted.
        if ( currentProfile == 0) return ;

        isRoutingActive.postValue(true);

        routingEngine.query(currentProfile,
                new ArrayList<>(Arrays.asList(
                        seg.p1, seg.p2
                )),
                new RoutingEngine.Callback(){

                    @Override
                    public void onRoutingFinished(RoutingEngine.Result res){
                        // A null result only sets routingFailed. Otherwise the segment's points
                        // are replaced and its end points are moved to the first two waypoints the
                        // engine returned.
                        if ( res != null ) {
                            seg.routePts.clear();
                            seg.routePts.addAll(res.coords);
                            seg.p1.setLatitude(res.wpts.get(0).getLatitude());
                            seg.p1.setLongitude(res.wpts.get(0).getLongitude());
                            seg.p2.setLatitude(res.wpts.get(1).getLatitude());
                            seg.p2.setLongitude(res.wpts.get(1).getLongitude());
                            // routingFailed and isRoutingActive are posted right after this
                            // request is issued, not after altitudes arrive, so the stats update
                            // can come later.
                            elevationDownloader.query(new OnlineElevationFetcher.Request(res.coords), new OnlineElevationFetcher.Callback(){

                                @Override
                                public void onElevationDownload(OnlineElevationFetcher.Result res){
                                    if ( res != null ) {
                                        // Altitudes are copied by index, so result entry i must
                                        // correspond to routePts entry i.
                                        for( int i=0 ; i<res.coords.size(); i++ ){
                                            GeoPoint p = res.coords.get(i);
                                            seg.routePts.get(i).setAltitude(p.getAltitude());
                                        }

                                        // Measurements and stats are recomputed only here. A null
                                        // elevation result leaves them as they were, even though
                                        // the route points have changed.
                                        seg.updateMeasurements(RoutingProfile.fromId(currentProfile));
                                        updateRoute(route.computeStats());
                                    }
                                }
                            });
                            routingFailed.postValue(false);
                        }
                        else {
                            routingFailed.postValue(true);
                        }
                        isRoutingActive.postValue(false);
                        return ;
                    }
                }
        );
    }


    public boolean canUndo(){
        return currentRouteIdx > 0;
    }

    public LiveData<Route> getRouteData() {
        return data;
    }

    public LiveData<Boolean> getRoutingActive() { return isRoutingActive; }
    public LiveData<Boolean> getRoutingFailed() { return routingFailed; }

    public LiveData<Boolean> getSelection() { return hasSelection; }

    public LiveData<List<Route>> getUndoStack() {
        return undoStack;
    }

    public LiveData<Route.Stats> routeStats() {
        return routeStats;
    }
}
