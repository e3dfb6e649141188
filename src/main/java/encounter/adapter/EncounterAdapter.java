/*
 * Binds a list of EncounterModel entries into item_encounter rows that show avatar, distance, name
 * and last time. Row views are reused through ViewHolder, and DataUpd replaces the list and
 * refreshes.
 */
package encounter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beans.helper.BitmapUtils;
import com.renriria.doudoubbs.R;

import encounter.model.EncounterModel;

import java.util.List;

// 遇见列表的适配器
public class EncounterAdapter extends BaseAdapter {

	private Context context;
	private List<EncounterModel> list;
	private LayoutInflater inflater;
	private BitmapUtils bitutil;
	public EncounterAdapter(Context context,List<EncounterModel> list) {
		this.context=context;
		this.list=list;
		inflater = LayoutInflater.from(context);
		bitutil=new BitmapUtils(context);

	}
	public void DataUpd(List<EncounterModel> newlist) {
		this.list=newlist;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list reports 0 rows; getItem and getItemId give null and 0 for every position.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// Row views are inflated only when no recycled view is passed in; otherwise the cached
		// holder comes from the tag.
		if(v==null){
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_encounter, null);
			holder.far = (TextView) v.findViewById(R.id.item_encounter_far);
			holder.nick = (TextView) v.findViewById(R.id.item_encounter_nick);
			holder.time = (TextView) v.findViewById(R.id.item_encounter_time);
			holder.img = (ImageView) v.findViewById(R.id.item_encounter_img);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		EncounterModel model=list.get(position);
		bitutil.display(holder.img, model.getimg());
		// The distance is shown with an "m" suffix, so a value of 120 shows as "120m".
		holder.far.setText(model.getfar()+"m");
		holder.nick.setText(model.getname());
		holder.time.setText(model.getlasttime());
		return v;
	}
	class ViewHolder{
		TextView far,nick,time;
		ImageView img;
	}
}
