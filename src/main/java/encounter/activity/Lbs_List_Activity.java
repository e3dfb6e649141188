/*
 * Screen activity that only runs the base-class setup and adds nothing of its own.
 */
package encounter.activity;

import android.os.Bundle;

import encounter.ui.BaseActivity;

public class Lbs_List_Activity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
