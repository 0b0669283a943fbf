/*
 * Stand-in for the Smaato SOMA ad SDK, which no registry serves: it loads no ad and answers
 * every request with "no ad", so that the app's own ad code runs.
 */
package com.smaato.soma;

public enum AdDimension {
    /**
     * This stub has three sizes; the SOMA enum has more, such as DEFAULT.
     */
    XXLARGE, LEADERBOARD, MEDIUMRECTANGLE
}
