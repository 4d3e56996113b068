// Stand-in for www.wehkamp.nl: its pages, rendered from the data file's Wehkamp products in the HTML shape of the built-in rules.
package com.torroto.standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class WehkampSite implements StandInBackend.Route {

    private final StandInBackend backend;

    WehkampSite(StandInBackend backend) {
        this.backend = backend;
    }

    @Override
    public Object answer(HttpExchange exchange, String path, Map<String, String> query) {
        return null;
    }
}
