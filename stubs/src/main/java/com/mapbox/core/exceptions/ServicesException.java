// Stand-in for the maker's copy of the services core (com.mapbox.core): what a service throws at a
// request it cannot send.
package com.mapbox.core.exceptions;

public class ServicesException extends RuntimeException {
    public ServicesException(String message) {
        super(message);
    }
}
