/*
 * Activity that only runs the base class setup and sets no layout.
 */
package encounter.activity;

import android.os.Bundle;

import encounter.ui.BaseActivity;

public class Encounter_List_Activity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
