/*
 * Builds the lookup tables for the forum's smiley faces once, in a static block, when the class
 * loads. FaceId4Tag maps a drawable resource id to its text tag, FaceTag4Id is the reverse of that
 * map, and FaceUrl4Id maps a smiley image path to the same drawable id. FaceItems is then built
 * from FaceId4Tag, so that map has to be filled first. Adding a face means adding matching entries
 * to all three maps and to MapKey, or the lookups will disagree.
 */
package cn.com.lordelor.hongdou.constant;

import android.util.SparseArray;

import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.entity.FaceVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 表情（笑脸）表
 * 
 */
public class Face {
	
	/**
	 * Maps drawable id to tag. SparseArray keeps its keys sorted by value, not by insertion order.
	 */
	public static SparseArray<String>  FaceId4Tag;
	/**
	 * Maps an image path, as listed in MapKey, to its drawable id. A path that is not listed
	 * returns null.
	 */
	public static Map<String, Integer> FaceUrl4Id;
	/**
	 * This is the inverse of FaceId4Tag, with one entry per face. Tags must match exactly: ":d"
	 * and ":D" are different keys.
	 */
	public static Map<String, Integer>  FaceTag4Id;
	/**
	 * Holds the same 27 image paths that are keys of FaceUrl4Id, in alphabetical file order. This
	 * is a separate copy, so it must be edited alongside that map.
	 */
	public static String[] MapKey = {
		"images/smilies/biggrin.gif",
		"images/smilies/boss.gif",
		"images/smilies/brick.gif",
		"images/smilies/burn.gif",
		"images/smilies/byebye.gif",
		"images/smilies/cold.gif",
		"images/smilies/confused.gif",
		"images/smilies/cool.gif",
		"images/smilies/cry.gif",
		"images/smilies/dribble.gif",
		"images/smilies/eek.gif",
		"images/smilies/embarrassed.gif",
		"images/smilies/frown.gif",
		"images/smilies/go.gif",
		"images/smilies/mad.gif",
		"images/smilies/redface.gif",
		"images/smilies/rolleyes.gif",
		"images/smilies/sexy_girl.gif",
		"images/smilies/smile.gif",
		"images/smilies/spiderman.gif",
		"images/smilies/super.gif",
		"images/smilies/sure.gif",
		"images/smilies/sweat.gif",
		"images/smilies/sweet_kiss.gif",
		"images/smilies/tongue.gif",
		"images/smilies/too_sad.gif",
		"images/smilies/wink.gif",
	};

	/**
	 * One FaceVo per entry of FaceId4Tag, pairing a drawable id with its tag.
	 */
	public static ArrayList<FaceVo> FaceItems;

	static {

            // A put with a drawable id already present replaces the earlier tag, so each face
            // needs its own drawable.
            FaceId4Tag = new SparseArray<String>();
            FaceId4Tag.put(R.drawable.face_biggrin, ":D");
            FaceId4Tag.put(R.drawable.face_boss, ":boss:");
            FaceId4Tag.put(R.drawable.face_brick, ":brick:");
            FaceId4Tag.put(R.drawable.face_burn, ":burn:");
            FaceId4Tag.put(R.drawable.face_byebye, ":byebye:");
            FaceId4Tag.put(R.drawable.face_cold, ":cold:");
            FaceId4Tag.put(R.drawable.face_confused, ":confused:");
            FaceId4Tag.put(R.drawable.face_cool, ":cool:");
            FaceId4Tag.put(R.drawable.face_cry, ":cry:");
            // Several tags, such as this one, ":embarrass", ":sexy_girl", ":spiderman" and
            // ":sweet_kis", are ten characters long and have no closing colon. Text has to match
            // them exactly.
            FaceId4Tag.put(R.drawable.face_dribble, ":foxmx_dri");
            FaceId4Tag.put(R.drawable.face_eek, ":eek:");
            FaceId4Tag.put(R.drawable.face_embarrassed, ":embarrass");
            FaceId4Tag.put(R.drawable.face_frown, ":(");
            FaceId4Tag.put(R.drawable.face_go, ":gogo:");
            FaceId4Tag.put(R.drawable.face_mad, ":mad:");
            // This tag differs from the one for face_biggrin only by letter case, so
            // case-sensitive matching keeps the two faces apart.
            FaceId4Tag.put(R.drawable.face_redface, ":d");
            FaceId4Tag.put(R.drawable.face_rolleyes, ":rolleyes:");
            FaceId4Tag.put(R.drawable.face_sexy_girl, ":sexy_girl");
            FaceId4Tag.put(R.drawable.face_smile, ":)");
            FaceId4Tag.put(R.drawable.face_spiderman, ":spiderman");
            FaceId4Tag.put(R.drawable.face_super, ":super:");
            FaceId4Tag.put(R.drawable.face_sure, ":sure:");
            FaceId4Tag.put(R.drawable.face_sweat, ":sweat:");
            FaceId4Tag.put(R.drawable.face_sweet_kiss, ":sweet_kis");
            FaceId4Tag.put(R.drawable.face_tongue, ":p:");
            FaceId4Tag.put(R.drawable.face_too_sad, ":too_sad:");
            FaceId4Tag.put(R.drawable.face_wink, ";)");

            // Every pair here must mirror a pair in FaceId4Tag, or converting a face to a tag and
            // back will give a different face.
            FaceTag4Id = new HashMap<String, Integer>();
            FaceTag4Id.put(":D", R.drawable.face_biggrin);
            FaceTag4Id.put(":boss:", R.drawable.face_boss);
            FaceTag4Id.put(":brick:", R.drawable.face_brick);
            FaceTag4Id.put(":burn:", R.drawable.face_burn);
            FaceTag4Id.put(":byebye:", R.drawable.face_byebye);
            FaceTag4Id.put(":cold:", R.drawable.face_cold);
            FaceTag4Id.put(":confused:", R.drawable.face_confused);
            FaceTag4Id.put(":cool:", R.drawable.face_cool);
            FaceTag4Id.put(":cry:", R.drawable.face_cry);
            FaceTag4Id.put(":foxmx_dri", R.drawable.face_dribble);
            FaceTag4Id.put(":eek:", R.drawable.face_eek);
            FaceTag4Id.put(":embarrass", R.drawable.face_embarrassed);
            FaceTag4Id.put(":(", R.drawable.face_frown);
            FaceTag4Id.put(":gogo:", R.drawable.face_go);
            FaceTag4Id.put(":mad:", R.drawable.face_mad);
            FaceTag4Id.put(":d", R.drawable.face_redface);
            FaceTag4Id.put(":rolleyes:", R.drawable.face_rolleyes);
            FaceTag4Id.put(":sexy_girl", R.drawable.face_sexy_girl);
            FaceTag4Id.put(":)", R.drawable.face_smile);
            FaceTag4Id.put(":spiderman", R.drawable.face_spiderman);
            FaceTag4Id.put(":super:", R.drawable.face_super);
            FaceTag4Id.put(":sure:", R.drawable.face_sure);
            FaceTag4Id.put(":sweat:", R.drawable.face_sweat);
            FaceTag4Id.put(":sweet_kis", R.drawable.face_sweet_kiss);
            FaceTag4Id.put(":p:", R.drawable.face_tongue);
            FaceTag4Id.put(":too_sad:", R.drawable.face_too_sad);
            FaceTag4Id.put(";)", R.drawable.face_wink);
            
            // The keys are relative paths, so a caller must strip any host or leading part before
            // a lookup.
            FaceUrl4Id = new HashMap<String, Integer>();
    		FaceUrl4Id.put("images/smilies/biggrin.gif", R.drawable.face_biggrin);
    		FaceUrl4Id.put("images/smilies/boss.gif", R.drawable.face_boss);
    		FaceUrl4Id.put("images/smilies/brick.gif", R.drawable.face_brick);
    		FaceUrl4Id.put("images/smilies/burn.gif", R.drawable.face_burn);
    		FaceUrl4Id.put("images/smilies/byebye.gif", R.drawable.face_byebye);
    		FaceUrl4Id.put("images/smilies/cold.gif", R.drawable.face_cold);
    		FaceUrl4Id.put("images/smilies/confused.gif", R.drawable.face_confused);
    		FaceUrl4Id.put("images/smilies/cool.gif", R.drawable.face_cool);
    		FaceUrl4Id.put("images/smilies/cry.gif", R.drawable.face_cry);
    		FaceUrl4Id.put("images/smilies/dribble.gif", R.drawable.face_dribble);
    		FaceUrl4Id.put("images/smilies/eek.gif", R.drawable.face_eek);
    		FaceUrl4Id.put("images/smilies/embarrassed.gif", R.drawable.face_embarrassed);
    		FaceUrl4Id.put("images/smilies/frown.gif", R.drawable.face_frown);
    		FaceUrl4Id.put("images/smilies/go.gif", R.drawable.face_go);
    		FaceUrl4Id.put("images/smilies/mad.gif", R.drawable.face_mad);
    		FaceUrl4Id.put("images/smilies/redface.gif", R.drawable.face_redface);
    		FaceUrl4Id.put("images/smilies/rolleyes.gif", R.drawable.face_rolleyes);
    		FaceUrl4Id.put("images/smilies/sexy_girl.gif", R.drawable.face_sexy_girl);
    		FaceUrl4Id.put("images/smilies/smile.gif", R.drawable.face_smile);
    		FaceUrl4Id.put("images/smilies/spiderman.gif", R.drawable.face_spiderman);
    		FaceUrl4Id.put("images/smilies/super.gif", R.drawable.face_super);
    		FaceUrl4Id.put("images/smilies/sure.gif", R.drawable.face_sure);
    		FaceUrl4Id.put("images/smilies/sweat.gif", R.drawable.face_sweat);
    		FaceUrl4Id.put("images/smilies/sweet_kiss.gif", R.drawable.face_sweet_kiss);
    		FaceUrl4Id.put("images/smilies/tongue.gif", R.drawable.face_tongue);
    		FaceUrl4Id.put("images/smilies/too_sad.gif", R.drawable.face_too_sad);
    		FaceUrl4Id.put("images/smilies/wink.gif", R.drawable.face_wink);
		
		// Built only after FaceId4Tag is filled. Moving this above that block would leave the list
		// empty.
		FaceItems = new ArrayList<FaceVo>();
		// keyAt and valueAt walk the keys in ascending id order, so the list follows resource id
		// order rather than the order of the puts above.
		for(int i=0;i<FaceId4Tag.size();i++){
			FaceItems.add(new FaceVo(FaceId4Tag.keyAt(i), FaceId4Tag.valueAt(i)));
		}

	}

}
