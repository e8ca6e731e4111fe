/*
 * Turns a TopicVo's posts into display data, one floor at a time. For each floor, extract builds a
 * map from placeholder strings to media objects, buildQuote turns the quoted post into a span, and
 * buildPart splits the post HTML into numbered text and media parts. extract must run first,
 * because buildQuote and buildPart read the map it stores on the floor. Each floor is also flagged
 * as the author's when its user id equals the topic's poster id.
 */
package cn.com.lordelor.hongdou.business;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.constant.Face;
import cn.com.lordelor.hongdou.entity.FloorImgVo;
import cn.com.lordelor.hongdou.entity.FloorVideoVo;
import cn.com.lordelor.hongdou.entity.FloorVo;
import cn.com.lordelor.hongdou.entity.PartVo;
import cn.com.lordelor.hongdou.entity.QuoteVo;
import cn.com.lordelor.hongdou.entity.ReplaceVo;
import cn.com.lordelor.hongdou.entity.TopicVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 说明：对帖子的分析
 */
public class TopicMgr {
    private Context context;

    public TopicMgr(Context context) {
        this.context = context;
    }

    /**
     * 1.组装已解析好的图片与视频对象
     * 2.用正则提出楼层中的文本
     * 3.回复，引用的封装
     *
     * @param vo 帖子对象
     */
    public void buildTopic(TopicVo vo) {
        if (null == vo) {
            return;
        }
        List<FloorVo> floors = vo.getPosts();
        if (null == floors) {
            return;
        }
        String author = vo.getPostuserid();
        for (FloorVo floor : floors) {
            extract(floor);
            buildQuote(floor);
            buildPart(floor);
            // equals is called on the topic's poster id, so a floor with a null user id is simply
            // marked as not the author's.
            floor.setAuthor(author.equals(floor.getUserid()));
        }
    }

    /**
     * 解析楼层列表，多图，多视频处理
     *
     * @param floor 楼层对象
     */
    private void extract(FloorVo floor) {
        // LinkedHashMap keeps images before videos in arrival order. A repeated placeholder
        // replaces the earlier object but keeps its first position.
        LinkedHashMap<String, ReplaceVo> map = new LinkedHashMap<String, ReplaceVo>();

        //图片
        List<FloorImgVo> images = floor.getImage_array();
        ArrayList<CharSequence> photos = new ArrayList<CharSequence>();
        if (null != images) {
            for (int i = 0; i < images.size(); i++) {
                ReplaceVo rib = new ReplaceVo();
                rib.setReplace(images.get(i).getReplace_str());
                // 设置图片URL
                rib.setUrl(images.get(i).getPicurl(), ReplaceVo.TypeURL.IMAGE);
                map.put(rib.getReplace(), rib);
                // photos collects only non-empty getPhoto values. It is set on the floor even when
                // empty, as is the map.
                if (!TextUtils.isEmpty(rib.getPhoto())) {
                    photos.add(rib.getPhoto());
                }
            }
        }
        floor.setPhotos(photos);

        //视频
        List<FloorVideoVo> videos = floor.getVideo_array();
        if (null != videos) {
            for (int i = 0; i < videos.size(); i++) {
                ReplaceVo rib = new ReplaceVo();
                rib.setReplace(videos.get(i).getReplace_str());
                // 视频播放地址
                rib.setUrl(videos.get(i).getVurl(), ReplaceVo.TypeURL.VIDEO);
                // 视频缩略图
                rib.setThumb(videos.get(i).getThumbnail());
                map.put(rib.getReplace(), rib);
            }
        }
        floor.setImages(map);

    }

    /**
     * 创建回复层次对象
     *
     * @param floor 楼层对象
     */
    private void buildQuote(FloorVo floor) {
        // 取直接解析好的回复对象
        QuoteVo quote = floor.getQuote_array();
        // A floor without quote data gets no quote. Otherwise the user name and message are copied
        // into a fresh QuoteVo, whose span uses this floor's media map.
        if (null != quote) {
            QuoteVo quo = new QuoteVo();
            // 原楼名
            quo.setUsername(quote.getUsername());
            // 原楼内容
            quo.setMessage(quote.getMessage());
            // 转化Span
            quo.setSpanStr(transferToSpan(quo.getMessage(), floor.getImages()));
            // add to floor.
            floor.setQuote(quo);
        }
    }

    // 表情转化Span
    private SpannableString transferToSpan(String message, LinkedHashMap<String, ReplaceVo> images) {
        SpannableString spanStr = new SpannableString(message);
        if (null == images || images.size() == 0)
            return spanStr;
        for (Map.Entry<String, ReplaceVo> entry : images.entrySet()) {
            // Only FACE entries become images; image and video entries are skipped.
            ReplaceVo bean = entry.getValue();
            // 是表情对象类型
            if (bean.getTpye() != ReplaceVo.TypeURL.FACE) {
                continue;
            }
            String key = bean.getReplace();
            // 是否存在此表情
            int start = message.indexOf(key);
            // Only the first occurrence of each face key gets a span.
            if (start == -1) {// 不存在
                continue;
            }
            String url = entry.getValue().getPicurl();
            Integer id = Face.FaceUrl4Id.get(url);
            // A face whose URL is not in Face.FaceUrl4Id stays as plain text.
            if (null != id) {
                // 获取表情图片
                Drawable d = context.getResources().getDrawable(id);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                // Span图片
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                // 替换原字符串
                spanStr.setSpan(span, start, start + key.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spanStr;
    }

    //处理楼层信息：文字与图片
    private void buildPart(FloorVo floor) {
        // Parts are numbered from 1 in text order, and sb gathers raw paragraph HTML between
        // media. For example, "<p>a</p><p>[!--{image1}--]</p><p>b</p>" with image1 mapped to an
        // image gives 1 TEXT "<p>a</p>", 2 IMAGE and 3 TEXT "<p>b</p>".
        int partIndex = 1;
        StringBuilder sb = new StringBuilder();

        LinkedHashMap<String, ReplaceVo> images = floor.getImages();
        SparseArray<PartVo> parts = new SparseArray<PartVo>();

        // Neither pattern uses DOTALL, so a paragraph whose content spans a line break is not
        // matched and goes into no part. p2 matches placeholders such as "[!--{image3}--]" or
        // "[!--{tvvideo1}--]".
        Pattern p1 = Pattern.compile("(<p .*?>|<p>)(.*?)(</p>)");
        Pattern p2 = Pattern.compile("(\\[\\!--\\{)(image|tvvideo)(\\d+)(\\}--\\])");

        String txt = floor.getPagetext();
        
        // When App.getMode() is true, every font color in the text is rewritten to #A8A8A8 before
        // matching.
        if(App.getMode()){
        	txt = txt.replaceAll("<font color=.*?>", "<font color=\"#A8A8A8\">");
        }

        // P标签匹配
        Matcher matcher1 = p1.matcher(txt);


        // start for floor.
        while (matcher1.find()) {

            // Match a paragraph successfully.
            String mark = matcher1.group();

            Matcher tmpMatcher = p2.matcher(mark);
            if (!tmpMatcher.find(0)) {// 不包含图片
                sb.append(mark);
            } else {
                // 查找是否有图片
                int startPos = 0;
                while (tmpMatcher.find(startPos)) {
                    String key = tmpMatcher.group();
                    // With no map, or no entry for the placeholder, the whole paragraph is kept as
                    // text, placeholder included.
                    if (null == images) {
                        sb.append(mark);
                        break;
                    }
                    ReplaceVo replaceBean = images.get(key);
                    if (null == replaceBean) {
                        sb.append(mark);
                        break;
                    }
                    //如果对应类型是表情
                    if (replaceBean.getTpye() == ReplaceVo.TypeURL.FACE) {
                        //将表情标记替换为html图片标签
                        mark = mark.replace(key, "<img src=\"" + replaceBean.getFaceId() + "\"/>");
                        // The placeholder has become an img tag whose src is the face id. The
                        // matcher still scans the unmodified paragraph, so end() indexes the
                        // original text. The loop moves on to the next placeholder or, if none
                        // remains, keeps the rewritten paragraph as text.
                        startPos = tmpMatcher.end();
                        if (!tmpMatcher.find(startPos)) {
                            sb.append(mark);
                            break;
                        }
                        continue;
                    }

                    //将文字加入集合（分界点）
                    if (sb.length() != 0) {
                        //设置集合的各项属性（包括类型）
                        PartVo txtPart = new PartVo(context);
                        // Pending text is flushed as its own part first, so it stays before the
                        // media part.
                        txtPart.setTp(PartVo.TypePart.TEXT);
                        txtPart.setContentNew(sb.toString());
                        parts.put(partIndex, txtPart);
                        sb.delete(0, sb.length());
                        partIndex++;
                    }
                    //将图片或视频加入集合
                    PartVo imgPart = new PartVo(context);//构造的同时设置其Context
                    // Any type other than IMAGE becomes a VIDEO part, and the thumbnail is set
                    // whatever the type.
                    imgPart.setTp(replaceBean.getTpye() == ReplaceVo.TypeURL.IMAGE ? PartVo.TypePart.IMAGE : PartVo.TypePart.VIDEO);
                    imgPart.setEx(replaceBean.getThumb());//设置视频缩略图
                    imgPart.setContentNew(replaceBean.getPicurl());//设置图片或视频的URL
                    parts.put(partIndex, imgPart);
                    partIndex++;
                    // Work on this paragraph ends once a media part is added. Each paragraph
                    // therefore yields at most one media part, and its remaining text is not kept.
                    break;
                }
            }
        }
        // Text after the last media part becomes the final part.
        if (sb.length() != 0) {
            PartVo txtPart = new PartVo(context);
            txtPart.setTp(PartVo.TypePart.TEXT);
            txtPart.setContentNew(sb.toString());
            parts.put(partIndex, txtPart);
            sb.delete(0, sb.length());
            partIndex++;
        }
        floor.setParts(parts);
    }
}
