/*
 * Holds one floor of a thread: author fields, the raw reply text and time, plus the image, video
 * and quote data attached to it. Besides these raw values it carries derived views that other code
 * fills in: photos as a CharSequence list, images as an ordered map to ReplaceVo, and parts as
 * typed PartVo pieces under int keys. Every field is a plain value with no logic, so each is null
 * or false until its setter runs.
 */
package cn.com.lordelor.hongdou.entity;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 描述：楼层实体类
 */
public class FloorVo {

	private String postid;// 回复ID

	private String username;// 发帖人

	private String userid;// 发帖人ID
	/**
	 * 发帖时间
	 */
	private String datetime;
	private String pagetext;// 楼层回复内容

	/**
	 * The floor number is kept as a String, so ordering floors numerically needs parsing first.
	 */
	private String floor;// 楼层号

	private String author_pic;// 楼主头像

	private String author_pic_filemd5;// 楼主头像md5

	/**
	 * Each FloorImgVo pairs a picture with its replace string in pagetext.
	 */
	private List<FloorImgVo> image_array; // 该楼层图文回复的图片列表

	// 视频
	private List<FloorVideoVo> video_array; // 该楼层回复的视频列表

	// 引用
	private QuoteVo quote_array;

	// 引用
	private QuoteVo quote;

	// 是否为楼主
	private boolean isAuthor;

	// 缩略图
	private ArrayList<CharSequence> photos;

	/**
	 * LinkedHashMap keeps insertion order, so iteration returns entries in the order they were
	 * put.
	 */
	private LinkedHashMap<String, ReplaceVo> images;

	/**
	 * SparseArray maps int keys without boxing, and its keys may have gaps; iterate with size()
	 * and valueAt(i) rather than get(0..n).
	 */
	private SparseArray<PartVo> parts;

	public String getPostid() {
		return postid;
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getPagetext() {
		return pagetext;
	}

	public void setPagetext(String pagetext) {
		this.pagetext = pagetext;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getAuthor_pic() {
		return author_pic;
	}

	public void setAuthor_pic(String author_pic) {
		this.author_pic = author_pic;
	}

	public String getAuthor_pic_filemd5() {
		return author_pic_filemd5;
	}

	public void setAuthor_pic_filemd5(String author_pic_filemd5) {
		this.author_pic_filemd5 = author_pic_filemd5;
	}

	public List<FloorImgVo> getImage_array() {
		return image_array;
	}

	public void setImage_array(List<FloorImgVo> image_array) {
		this.image_array = image_array;
	}

	public List<FloorVideoVo> getVideo_array() {
		return video_array;
	}

	public void setVideo_array(List<FloorVideoVo> video_array) {
		this.video_array = video_array;
	}

	/**
	 * quote_array and quote are separate QuoteVo fields, and setting one leaves the other
	 * unchanged.
	 */
	public QuoteVo getQuote_array() {
		return quote_array;
	}

	public void setQuote_array(QuoteVo quote_array) {
		this.quote_array = quote_array;
	}

	public QuoteVo getQuote() {
		return quote;
	}

	public void setQuote(QuoteVo quote) {
		this.quote = quote;
	}

	/**
	 * The getter is named isAuthor and the setter setAuthor, the bean naming for a boolean field
	 * called isAuthor.
	 */
	public boolean isAuthor() {
		return isAuthor;
	}

	public void setAuthor(boolean isAuthor) {
		this.isAuthor = isAuthor;
	}

	public ArrayList<CharSequence> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<CharSequence> photos) {
		this.photos = photos;
	}

	public LinkedHashMap<String, ReplaceVo> getImages() {
		return images;
	}

	public void setImages(LinkedHashMap<String, ReplaceVo> images) {
		this.images = images;
	}

	public SparseArray<PartVo> getParts() {
		return parts;
	}

	public void setParts(SparseArray<PartVo> parts) {
		this.parts = parts;
	}

}
