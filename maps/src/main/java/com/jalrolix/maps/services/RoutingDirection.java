package com.jalrolix.maps.services;

/**
 * One direction of a route: the road to take, its length and the turn onto it
 */
public class RoutingDirection {
    private String name = null;
    private double distance = 0;
    private int turn = 0;
    private boolean roundAbout = false;
    private int index = 0;

    public RoutingDirection() {
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the name of the road
     */
    public String getName() {
        return name;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * @return the distance travelled on this road
     */
    public double getDistance() {
        return distance;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    /**
     * @return the turn, one of MapConfig.RoutingTurn
     */
    public int getTurn() {
        return turn;
    }

    public void setRoundAbout(boolean roundAbout) {
        this.roundAbout = roundAbout;
    }

    /**
     * @return true if the direction goes through a roundabout
     */
    public boolean isRoundAbout() {
        return roundAbout;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * @return the index given by the server, of the path point where the direction starts
     */
    public int getIndex() {
        return index;
    }
}
