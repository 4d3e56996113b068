// Stand-in for www.bonprix.nl: its pages, rendered from the data file's Bonprix products in the HTML shape of the built-in rules.
package com.torroto.standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class BonprixSite implements StandInBackend.Route {

    private final StandInBackend backend;

    BonprixSite(StandInBackend backend) {
        this.backend = backend;
    }

    @Override
    public Object answer(HttpExchange exchange, String path, Map<String, String> query) {
        return null;
    }
}
