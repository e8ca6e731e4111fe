/*
 * Collects the endpoint addresses the app requests, as string constants. Most share one api index
 * script and differ only in their model, ac or do query parameters, while login, image upload,
 * avatars, sharing and weather use other hosts. Entries holding %s are positional templates, and
 * every placeholder must be filled in order before use. URL_CONTENT takes the t, page and onlyuser
 * values in that order, URL_QUOTE takes t then p, and every other template takes one value. The
 * remaining entries are complete as written.
 */
package cn.com.lordelor.hongdou.constant;

/**
 * Each field is a public static final String set from a literal, so it is a compile-time constant
 * that Java copies into every class using it; after editing one, each user must be recompiled to
 * see the new value. URL_INBOX and URL_OUTBOX differ only in their folderid value, and URL_LOGIN
 * is the only https address here. When a template is filled with String.format, too few arguments
 * throw MissingFormatArgumentException and extra arguments are silently ignored.
 */
public class Url {

	/**
	 * 会员登录（post）
	 */
	public final static String URL_LOGIN = "https://sso.board.example/login.php";

	/**
	 * 设置-更新
	 */
	public final static String URL_UPDATE = "http://api.board.example/api/index.php?model=update&channel=%s";

	/**
	 * 首页
	 */
	public final static String URL_BLACKBOARD = "http://api.board.example/api/index.php?model=home&ac=blackboard";

	/**
	 * 首页-热点
	 */
	public final static String URL_HOTSPOT = "http://api.board.example/api/index.php?model=home&ac=hottest";

	/**
	 * 首页-推荐
	 */
	public final static String URL_RECOMMED = "http://api.board.example/api/index.php?model=home&ac=recommend";

	/**
	 * 首页-焦点
	 */
	public final static String URL_CITY = "http://api.board.example/api/index.php?model=home&ac=focus";

	/**
	 * 版块
	 */
	public final static String URL_FORUM = "http://api.board.example/api/index.php?model=viewforum&forumid=%s";

	/**
	 * 版块详细内容
	 */
	public final static String URL_CONTENT = "http://api.board.example/api/index.php?model=viewthread&ac=index&filter=yes&t=%s&page=%s&onlyuser=%s";

	/**
	 * 回帖
	 */
	public final static String URL_REPLY = "http://api.board.example/api/index.php?model=newreply&ac=postreply";

	/**
	 * 发送主题详情
	 */
	public final static String URL_POST = "http://api.board.example/api/index.php?model=newthread";

	/**
	 * 签到
	 */
	public final static String URL_SIGN = "http://api.board.example/api/index.php?model=signin&ac=dosignin";

	/**
	 * 个人中心
	 */
	public final static String URL_USERINFO = "http://api.board.example/api/index.php?model=user&ac=index";

	/**
	 * 获取最新话题
	 */
	public final static String URL_NEWEST = "http://api.board.example/api/index.php?model=viewthreadlist&ac=newest";

	/**
	 * 获取热门话题
	 */
	public final static String URL_HOTEST = "http://api.board.example/api/index.php?model=viewthreadlist&ac=hot";

	/**
	 * 获取精华话题
	 */
	public final static String URL_DIGEST = "http://api.board.example/api/index.php?model=viewthreadlist&ac=good";
	/**
	 * 获取收藏列表
	 */
	public final static String URL_SEFT_COLLECT = "http://api.board.example/api/index.php?model=user&ac=collectlist";
	/**
	 * 获取发帖列表
	 */
	public final static String URL_SEFT_POST = "http://api.board.example/api/index.php?model=user&ac=mythread";
	/**
	 * 获取评论列表
	 */
	public final static String URL_SEFT_REPLY = "http://api.board.example/api/index.php?model=user&ac=myreplies";

	/**
	 * 二级版块
	 */
	public final static String URL_SUBFORUMID = "http://api.board.example/api/index.php?model=config&ac=threadtype";

	/**
	 * 头像
	 */
	public final static String URL_AVATAR = "http://avatar.board.example/avatar/%s_avatar_middle.jpg";

	/**
	 * 回复引用
	 */
	public final static String URL_QUOTE = "http://api.board.example/api/index.php?model=newreply&ac=quote&t=%s&p=%s";

	/**
	 * 分享
	 */
	public final static String URL_SHARE = "http://www.board.example/viewthread-%s.html";

	/**
	 * 图库
	 */
	public final static String URL_TUKU = "http://api.board.example/api/index.php?model=hongdoupic&ac=index";

	/**
	 * 图库-内容
	 */
	public final static String URL_IMAGE = "http://api.board.example/api/index.php?model=hongdoupic&ac=info";

	/**
	 * 获取私信取信箱
	 */
	public final static String URL_INBOX = "http://api.board.example/api/index.php?model=postmsg&do=box&folderid=0";
	/**
	 * 获取私信发信箱
	 */
	public final static String URL_OUTBOX = "http://api.board.example/api/index.php?model=postmsg&do=box&folderid=-1";
	/**
	 * 私信内容
	 */
	public final static String URL_SHOWMSG = "http://api.board.example/api/index.php?model=postmsg&do=showpm&pmid=%s";
	/**
	 * 私信删除
	 */
	public final static String URL_DELPM = "http://api.board.example/api/index.php?model=postmsg&do=deletepm&pmid=%s";
	/**
	 * 发送私信
	 */
	public final static String URL_PM = "http://api.board.example/api/index.php?model=postmsg&do=insertpm";
	/**
	 * 图片上传
	 */
	public final static String URL_UPLOAD = "http://pics.board.example/bbs/upforwab.php?action=upkhdapi";
	/**
	 * 天气
	 */
	public final static String URL_WEATHER = "http://wthrcdn.etouch.cn/weather_mini?citykey=%s";
}
