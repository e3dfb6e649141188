/*
 * Shows another user's profile and lets the viewer mark a reminder, like or dislike them, or open
 * a chat with them. onCreate reads the target id, distance and time from the intent extras, then
 * starts two server calls: one for profile details and one for the viewer's stored like state.
 * Their callbacks only store results in tomodel and likeorhite and send message 1 or 2, so the
 * handler does all the view updates. The reminder flag comes from the local EncounterCmd store and
 * is toggled there on tap. Like, dislike and chat reuse the shared fields filled by those calls.
 */
package encounter.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beans.helper.BitmapUtils;
import com.renriria.doudoubbs.R;

import encounter.dbhelper.EncounterCmd;
import encounter.model.EncounterModel;
import encounter.model.UserModel;
import encounter.netconn.UserConn;
import encounter.ui.BaseActivity;
import encounter.util.HttpStatusListener;

import org.json.JSONObject;

public class Encounter_Detail_Activity extends BaseActivity implements View.OnClickListener{
	private View bar_back,sub_btn;
	private TextView bar_title,detail_time,detail_far,detail_name,detail_info,detail_lv,detail_remind,detail_like,detail_unlike;
	private ImageView detail_img;
	private BitmapUtils bitutil;
	/**
	 * touid is the profile being shown and stays 0 when no extras arrive; uid is the viewer; both
	 * go to every server call below.
	 */
	private int touid=0,uid=0;
	/**
	 * Default-constructed until the detail reply arrives, so a reminder or chat tapped earlier
	 * reads its nickname from this empty model.
	 */
	private UserModel tomodel=new UserModel();
	/**
	 * 1 means liked, -1 disliked, 0 neither; the handler and the like buttons use this encoding.
	 */
	private int likeorhite=0;
	private boolean isremind=false;
	private EncounterCmd ecmd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encounter_detail);
		initview();
		bitutil=new BitmapUtils(context);
		uid=umodel.getid();
		Bundle b=this.getIntent().getExtras();

		if(b!=null){
			touid=b.getInt("touid");
			// For example, a float extra of 12.5 gives the label "相距12.5米".
			detail_far.setText("相距"+b.getFloat("far")+"米");
			detail_time.setText(b.getString("time"));
		}
		UserConn.ViewUserDetail(touid, uid, new HttpStatusListener(){
			@Override
			public void success(String result) {
				tomodel=UserModel.StringToUmodel(result);
				// Message 1 hands the new model to the handler, which fills the title, name, info,
				// image and level.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void failed(String msg) {
			}
			});
		bar_back.setOnClickListener(this);
		detail_remind.setOnClickListener(this);
		detail_like.setOnClickListener(this);
		detail_unlike.setOnClickListener(this);
		sub_btn.setOnClickListener(this);
		UserConn.GetLike(uid, touid, new HttpStatusListener(){
			@Override
			public void success(String result) {
				try{
				JSONObject jobj=new JSONObject(result);
				likeorhite=jobj.getInt("result");
				}catch(Exception e){}
				handler.sendEmptyMessage(2);
			}
			@Override
			public void failed(String msg) {
			}});
		ecmd=new EncounterCmd(context);
		// A touid already in the local store counts as reminded, so the icon starts in its hover
		// state.
		isremind=ecmd.hasuid(touid);
		if(isremind){
			Drawable topDrawable=getResources().getDrawable(R.drawable.remd_hover);
    		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
    		detail_remind.setCompoundDrawables(null, topDrawable, null, null);
		}
	}
	private void initview() {
		bar_back=findViewById(R.id.content_bar_back);
		detail_remind=(TextView)findViewById(R.id.detail_remind);
		detail_like=(TextView)findViewById(R.id.detail_like);
		detail_unlike=(TextView)findViewById(R.id.detail_unlike);
		sub_btn=findViewById(R.id.sub_btn);
		bar_title=(TextView) findViewById(R.id.content_bar_title);
		detail_lv=(TextView) findViewById(R.id.detail_lv);
		detail_name=(TextView) findViewById(R.id.detail_name);
		detail_info=(TextView) findViewById(R.id.detail_info);
		detail_time=(TextView) findViewById(R.id.detail_time);
		detail_far=(TextView) findViewById(R.id.detail_far);
		detail_img=(ImageView) findViewById(R.id.detail_img);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:
			finish();
			break;
		case R.id.detail_remind:
			// Each tap flips between removing touid from the store with the plain icon and adding
			// it with the hover icon, then inverts isremind to match.
			if(isremind){
				Drawable topDrawable=getResources().getDrawable(R.drawable.remd);
	    		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
	    		detail_remind.setCompoundDrawables(null, topDrawable, null, null);
	    		ecmd.deleteuid(touid);
			}else{
				Drawable topDrawable=getResources().getDrawable(R.drawable.remd_hover);
	    		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
	    		detail_remind.setCompoundDrawables(null, topDrawable, null, null);
	    		EncounterModel em=new EncounterModel();
	    		em.setuid(touid);
	    		// The stored name is whatever tomodel holds at tap time.
	    		em.setname(tomodel.getnickname());
	    		ecmd.Add(em);
			}
			isremind=!isremind;
			break;
		case R.id.detail_like:
			likeorhite=1;
			Drawable topDrawable=getResources().getDrawable(R.drawable.like_hover);
    		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
    		detail_like.setCompoundDrawables(null, topDrawable, null, null);
    		// Like and dislike are exclusive: highlighting one resets the other to its plain icon.
    		detail_unlike.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unlike, 0, 0);
    		// No listener is passed, so the server's reply to this choice is not handled here.
    		UserConn.LikeorHite(likeorhite,uid,touid,null);
			break;
		case R.id.detail_unlike:
			likeorhite=-1;
			Drawable tDrawable=getResources().getDrawable(R.drawable.unlike_hover);
    		tDrawable.setBounds(0, 0, tDrawable.getMinimumWidth(), tDrawable.getMinimumHeight());
    		detail_unlike.setCompoundDrawables(null, tDrawable, null, null);
    		detail_like.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.like, 0, 0);
    		UserConn.LikeorHite(likeorhite,uid,touid,null);
			break;
		case R.id.sub_btn:
			Intent intent=new Intent(context,Chat_Activity.class);
			intent.putExtra("uid", touid);
			intent.putExtra("name", tomodel.getnickname());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Case 2 highlights only the stored choice; a value of 0 leaves both icons plain.
	 */
	Handler handler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
		  switch (msg.what) {
		   case 1:
			   bar_title.setText(tomodel.getnickname());
			   detail_name.setText(tomodel.getnickname());
			   detail_info.setText(tomodel.getinfo());
			   bitutil.display(detail_img, tomodel.getimg());
			   detail_lv.setText(tomodel.getlv()+"级");
			   break;
		   case 2:
			   if(likeorhite==1){
				   Drawable topDrawable=getResources().getDrawable(R.drawable.like_hover);
		    		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
		    		detail_like.setCompoundDrawables(null, topDrawable, null, null);
			   }else if(likeorhite==-1){
				   Drawable tDrawable=getResources().getDrawable(R.drawable.unlike_hover);
		    		tDrawable.setBounds(0, 0, tDrawable.getMinimumWidth(), tDrawable.getMinimumHeight());
		    		detail_unlike.setCompoundDrawables(null, tDrawable, null, null);
			   }
			   break;
		  }
		 }
	 };
}
