// Stand-in for www.coolblue.nl: its pages, rendered from the data file's Coolblue products in the HTML shape of the built-in rules.
package com.torroto.standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class CoolblueSite implements StandInBackend.Route {

    private final StandInBackend backend;

    CoolblueSite(StandInBackend backend) {
        this.backend = backend;
    }

    @Override
    public Object answer(HttpExchange exchange, String path, Map<String, String> query) {
        return null;
    }
}
