package com.game.net;

/**
 * Base of the results that FairytailUtils.decodeJson gives back.
 */
public class FairytailResult {
}
