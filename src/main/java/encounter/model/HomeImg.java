/*
 * Plain holder for one home-screen carousel image: an image URL, a click URL, a title, a type
 * code, a post id and a drawable resource id.
 */
package encounter.model;

/**
 *  主界面的轮播图
 */
public class HomeImg {
	private String imgurl;
	private String clickurl;
	private String title;
	private int type;// 1为帖子,2为普通广告
	private int lv;// 帖子的ID
	private int imgresource;// 该图片在drawable中的资源id
	
	public void setimgurl(String imgurl)
	{
		this.imgurl=imgurl;
	}
	public String getimgurl()
	{
		return imgurl;
	}
	public void setclickurl(String clickurl)
	{
		this.clickurl=clickurl;
	}
	public String getclickurl()
	{
		return clickurl;
	}
	public void settitle(String title)
	{
		this.title=title;
	}
	/**
	 * Returns the value stored by settitle, and like every field here it stays null or zero until
	 * set, with no validation.
	 */
	public String gettilte()
	{
		return title;
	}
	public void settype(int type)
	{
		this.type=type;
	}
	public int gettype()
	{
		return type;
	}
	public void setlv(int lv)
	{
		this.lv=lv;
	}
	public int getlv()
	{
		return lv;
	}
	public void setimgresource(int imgresource)
	{
		this.imgresource=imgresource;
	}
	public int getimgresource()
	{
		return imgresource;
	}
}
