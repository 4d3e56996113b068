package com.torroto.model;

import java.util.List;

/**
 * The body of serverStates.php: the state of every shop backend.
 */
public class ServerStates {

    private List<ServerState> states;

    public List<ServerState> getStates() {
        return states;
    }
}
