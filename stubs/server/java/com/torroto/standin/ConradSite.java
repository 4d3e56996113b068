// Stand-in for www.conrad.nl: its pages, rendered from the data file's Conrad products in the HTML shape of the built-in rules.
package com.torroto.standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class ConradSite implements StandInBackend.Route {

    private final StandInBackend backend;

    ConradSite(StandInBackend backend) {
        this.backend = backend;
    }

    @Override
    public Object answer(HttpExchange exchange, String path, Map<String, String> query) {
        return null;
    }
}
