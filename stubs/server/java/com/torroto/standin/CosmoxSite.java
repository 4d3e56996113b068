// Stand-in for www.eci.nl: its pages, rendered from the data file's Cosmox products in the HTML shape of the built-in rules.
package com.torroto.standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class CosmoxSite implements StandInBackend.Route {

    private final StandInBackend backend;

    CosmoxSite(StandInBackend backend) {
        this.backend = backend;
    }

    @Override
    public Object answer(HttpExchange exchange, String path, Map<String, String> query) {
        return null;
    }
}
