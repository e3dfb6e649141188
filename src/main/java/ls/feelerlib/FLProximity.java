/*
 * Distance bands; proximityFromRssi yields only the last three, and Unknown is the FLNode default.
 */
package ls.feelerlib;

public enum FLProximity  {

	FLNodeProximityUnknown, FLNodeProximityImmediate, FLNodeProximityNear, FLNodeProximityFar
	
}
