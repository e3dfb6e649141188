/*
 * Listener called by dispatchNodes with non-empty lists, discovered before updated.
 */
package ls.feelerlib;

import java.util.List;

public interface FLNodeDiscoverCallback {

	public void onFLNodesDiscovered(List<FLNode> nodes);
	
	public void onFLNodesUpdated(List<FLNode> nodes);

}
