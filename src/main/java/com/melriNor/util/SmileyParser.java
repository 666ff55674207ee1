/*
 * Turns emoticon codes in text into inline face pictures. One lazily built instance holds a map
 * from each code in Const.imgs to the picture at the same index, plus one regex that matches any
 * of those codes. parseSmileySpans runs that regex over a copy of the text and lays an image span
 * over each match, leaving the characters themselves in place.
 */
package com.melriNor.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.melriNor.R;
import com.melriNor.manager.Const;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字里的表情代码（Const.imgs）换成表情图片，第 i 个代码对应图片 face_(i+1)，
 * 与表情面板按钮 face_(i+1) 发出的 "face:i" 一致
 */
public class SmileyParser {

	private static SmileyParser instance;

	/** 表情图片，下标与 Const.imgs 相同 **/
	private static final int[] FACE_RES_IDS = {
			R.drawable.face_1, R.drawable.face_2, R.drawable.face_3, R.drawable.face_4, R.drawable.face_5,
			R.drawable.face_6, R.drawable.face_7, R.drawable.face_8, R.drawable.face_9, R.drawable.face_10,
			R.drawable.face_11, R.drawable.face_12, R.drawable.face_13, R.drawable.face_14,
			R.drawable.face_15, R.drawable.face_16, R.drawable.face_17, R.drawable.face_18,
			R.drawable.face_19, R.drawable.face_20, R.drawable.face_21, R.drawable.face_22,
			R.drawable.face_23, R.drawable.face_24, R.drawable.face_25, R.drawable.face_26,
			R.drawable.face_27, R.drawable.face_28, R.drawable.face_29, R.drawable.face_30,
			R.drawable.face_31, R.drawable.face_32, R.drawable.face_33, R.drawable.face_34,
			R.drawable.face_35, R.drawable.face_36, R.drawable.face_37, R.drawable.face_38,
			R.drawable.face_39, R.drawable.face_40, R.drawable.face_41, R.drawable.face_42,
			R.drawable.face_43, R.drawable.face_44, R.drawable.face_45, R.drawable.face_46,
			R.drawable.face_47, R.drawable.face_48, R.drawable.face_49, R.drawable.face_50,
			R.drawable.face_51, R.drawable.face_52, R.drawable.face_53, R.drawable.face_54,
			R.drawable.face_55, R.drawable.face_56, R.drawable.face_57, R.drawable.face_58,
			R.drawable.face_59, R.drawable.face_60, R.drawable.face_61, R.drawable.face_62,
			R.drawable.face_63, R.drawable.face_64, R.drawable.face_65, R.drawable.face_66,
			R.drawable.face_67, R.drawable.face_68, R.drawable.face_69, R.drawable.face_70,
			R.drawable.face_71, R.drawable.face_72, R.drawable.face_73, R.drawable.face_74,
			R.drawable.face_75, R.drawable.face_76, R.drawable.face_77, R.drawable.face_78,
			R.drawable.face_79, R.drawable.face_80, R.drawable.face_81, R.drawable.face_82,
			R.drawable.face_83, R.drawable.face_84, R.drawable.face_85, R.drawable.face_86,
			R.drawable.face_87, R.drawable.face_88, R.drawable.face_89, R.drawable.face_90,
			R.drawable.face_91, R.drawable.face_92, R.drawable.face_93, R.drawable.face_94,
			R.drawable.face_95, R.drawable.face_96, R.drawable.face_97, R.drawable.face_98,
			R.drawable.face_99, R.drawable.face_100, R.drawable.face_101, R.drawable.face_102,
			R.drawable.face_103, R.drawable.face_104, R.drawable.face_105 };

	private final Pattern pattern;
	private final Map<String, Integer> smileyToRes;

	/**
	 * Synchronized so two threads cannot each build the map and the pattern on first use.
	 */
	public static synchronized SmileyParser getInstance() {
		if (instance == null) {
			instance = new SmileyParser();
		}
		return instance;
	}

	private SmileyParser() {
		smileyToRes = new HashMap<String, Integer>();
		StringBuilder regex = new StringBuilder();
		// Stops at the shorter of the two arrays, so codes past the last picture stay plain text.
		for (int i = 0; i < Const.imgs.length && i < FACE_RES_IDS.length; i++) {
			// A code listed twice keeps the later picture in the map.
			smileyToRes.put(Const.imgs[i], FACE_RES_IDS[i]);
			if (regex.length() > 0) {
				regex.append('|');
			}
			// Pattern.quote makes regex symbols in a code match literally; alternatives are tried
			// in order, so an earlier code that is a prefix of a later one wins.
			regex.append(Pattern.quote(Const.imgs[i]));
		}
		pattern = Pattern.compile(regex.toString());
	}

	/** 文字转成带表情图片的文字，text 为 null 时按空文字处理 **/
	public SpannableStringBuilder parseSmileySpans(String text, Context context) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		// Faces are drawn 20 dp square: on a density 1.5 screen, 20 × 1.5 gives 30 pixels.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		// The matcher reads the builder, which only gains spans, so match offsets stay valid.
		Matcher matcher = pattern.matcher(builder);
		while (matcher.find()) {
			// Each match is a key of the map, since the pattern was built from the same codes.
			Drawable drawable = context.getResources().getDrawable(smileyToRes.get(matcher.group()));
			drawable.setBounds(0, 0, size, size);
			// Exclusive on both ends, so text typed next to a face is not drawn as part of it.
			builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
