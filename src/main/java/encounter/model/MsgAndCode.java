/*
 * Reply holder for packets that carry only a code, a message and an lv value, parsed by
 * StringToModel.
 */
package encounter.model;

import org.json.JSONObject;

/**
 * 用来处理那种只有信息和code的数据包
 * 比如提问
 */
public class MsgAndCode {
	private int code;
	private String msg;
	private int lv;

	public void setlv(int lv) {
		this.lv = lv;
	}

	public int getcode() {
		return code;
	}

	public void setcode(int code) {
		this.code = code;
	}

	public void setmsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Keys are read in the order code, msg, lv. Missing keys are skipped, and any error stops
	 * reading, leaving the later fields at zero or null.
	 */
	public static MsgAndCode StringToModel(String result) {
		MsgAndCode mcode = new MsgAndCode();
		try {
			JSONObject jobj = new JSONObject(result);
			if (jobj.has("code"))
				mcode.setcode(jobj.getInt("code"));
			if (jobj.has("msg"))
				mcode.setmsg(jobj.getString("msg"));
			if (jobj.has("lv"))
				mcode.setlv(jobj.getInt("lv"));
		} catch (Exception e) {

		}
		return mcode;
	}
}
