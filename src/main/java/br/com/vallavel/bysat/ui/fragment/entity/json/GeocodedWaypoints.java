package br.com.vallavel.bysat.ui.fragment.entity.json;

import java.util.List;

/**
 * A Directions reply, read by Gson: its status and its routes.
 */
public class GeocodedWaypoints {

    private String status;
    private List<Route> routes;

    public String getStatus() {
        return status;
    }

    public List<Route> getRoutes() {
        return routes;
    }
}
