/*
 * A plain holder for one chat message row; each field is only stored and returned, with no checks
 * or conversions.
 */
package encounter.model;

/**
 * 聊天消息：fromorto 为 true 表示对方发来的，false 表示自己发出的
 */
public class ChatModel {
	private int uid;
	private int touid;
	private boolean fromorto;
	private String msg;
	/**
	 * time is kept as the String given; nothing here parses or orders it.
	 */
	private String time;
	/**
	 * img and pic are plain Strings; nothing here loads or checks them.
	 */
	private String img;
	private String name;
	private String pic;
	private int unread;

	public int getuid() {
		return uid;
	}

	public void setuid(int uid) {
		this.uid = uid;
	}

	public int gettouid() {
		return touid;
	}

	public void settouid(int touid) {
		this.touid = touid;
	}

	public boolean getfromorto() {
		return fromorto;
	}

	public void setfromorto(boolean fromorto) {
		this.fromorto = fromorto;
	}

	public String getmsg() {
		return msg;
	}

	public void setmsg(String msg) {
		this.msg = msg;
	}

	public String gettime() {
		return time;
	}

	public void settime(String time) {
		this.time = time;
	}

	public String getimg() {
		return img;
	}

	public void setimg(String img) {
		this.img = img;
	}

	public String getname() {
		return name;
	}

	public void setname(String name) {
		this.name = name;
	}

	public String getpic() {
		return pic;
	}

	public void setpic(String pic) {
		this.pic = pic;
	}

	public int getunread() {
		return unread;
	}
}
