package com.melriNor.util;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melriNor.R;

import java.io.UnsupportedEncodingException;

public class StringUtils {

	/**
	 * Prefixes put in front of the mention or topic text to build the target string given to each
	 * span.
	 */
	static String userURI = "UTWO_USER://USER.VIEW/";
	static String topicURI = "UTWO_TOPIC://TOPIC.VIEW/";
	static String sharp = "#";
	/**
	 * Each character here (at sign, space, colon) ends an @ mention, while only a space ends a
	 * URL, so a link runs to the next space or to the end of the text.
	 */
	static String atEndFlag = "@ :";
	static String httpEndFlag = " ";

	// 通过汉字获得拼音首字母
	static int li_SecPosValue[] = { 1601, 1637, 1833, 2078, 2274, 2302,
			2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027,
			4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	/**
	 * Holds 23 letters against the 24 bounds in li_SecPosValue, because getPinym takes the letter
	 * at i - 1 for the first bound i that lies above the code.
	 */
	static char lc_FirstLetter[] = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
			'H', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W',
			'X', 'Y', 'Z' };

	/**
	 * Read one character at a time by the offset computed in getPinym, where only offsets 0 to
	 * 3007 are used.
	 */
	static StringBuffer ls_SecondSecTable = new StringBuffer(
			"CJWGNSPGCGNE[Y[BTYYZDXYKYGT[JNNJQMBSGZSCYJSYY");
	static {

		// The appends run in order during class initialization, and the offset arithmetic in
		// getPinym depends on this concatenated order.
		ls_SecondSecTable
				.append("[PGKBZGY[YWJKGKLJYWKPJQHY[W[DZLSGMRYPYWWCCKZNKYYGTTNJJNYKKZYTCJNMCYLQLYPYQFQRPZSLWBTGKJFYXJWZLTBNCXJJJJTXDTTSQZYCDXXHGCK");
		ls_SecondSecTable
				.append("[PHFFSS[YBGXLPPBYLL[HLXS[ZM[JHSOJNGHDZQYKLGJHSGQZHXQGKEZZWYSCSCJXYEYXADZPMDSSMZJZQJYZC[J");
		ls_SecondSecTable.append("[WQJBYZPXGZNZCPWHKXHQKMWFBPBYDTJZZKQHYLYGXFPTYJYYZPSZLFCHMQSHGMXXSXJ[");
		ls_SecondSecTable
				.append("[DCSBBQBEFSJYHXWGZKPYLQBGLDLCCTNMAYDDKSSNGYCSGXLYZAYBNPTSDKDYLHGYMYLCXPY");
		ls_SecondSecTable
				.append("[JNDQJWXQXFYYFJLEJPZRXCCQWQQSBNKYMGPLBMJRQCFLNYMYQMSQYRBCJTHZTQFRXQHXMJJCJLXQGJMSHZKBSWYEMYLTXFSYDSWLYCJQXSJNQBSCTYHBFTDCYZDJWY");
		ls_SecondSecTable
				.append("GHQFRXWCKQKXEBPTLPXJZSRMEBWHJLBJSLYYSMDXLCLQKXLHXJRZJMFQHXHWYWSBHTRXXGLHQHFNM[YKLDYXZPYLGG[MTCFPAJJZYLJTYANJGBJPLQGDZYQY");
		ls_SecondSecTable
				.append("AXBKYSECJSZNSLYZHSXLZCGHPXZHZNYTDSBCJKDLZAYFMYDLEBBGQYZKXGLDNDNYSKJSHDLYXBCGHXYPKDJMMZNGMMCLGWZSZXZJFZNMLZZTHCSYDBDLLSCDD");
		ls_SecondSecTable
				.append("NLKJYKJSYCJLKWHQASDKNHCSGANHDAASHTCPLCPQYBSDMPJLPZJOQLCDHJJYSPRCHN[NNLHLYYQYHWZPTCZGWWMZFFJQQQQYXACLBHKDJXDGMMYDJXZLLSYGX");
		ls_SecondSecTable
				.append("GKJRYWZWYCLZMSSJZLDBYD[FCXYHLXCHYZJQ[[QAGMNYXPFRKSSBJLYXYSYGLNSCMHZWWMNZJJLXXHCHSY[[TTXRYCYXBYHCSMXJSZNPWGPXXTAYBGAJCXLY");
		ls_SecondSecTable
				.append("[DCCWZOCWKCCSBNHCPDYZNFCYYTYCKXKYBSQKKYTQQXFCWCHCYKELZQBSQYJQCCLMTHSYWHMKTLKJLYCXWHEQQHTQH[PQ");
		ls_SecondSecTable
				.append("[QSCFYMNDMGBWHWLGSLLYSDLMLXPTHMJHWLJZYHZJXHTXJLHXRSWLWZJCBXMHZQXSDZPMGFCSGLSXYMJSHXPJXWMYQKSMYPLRTHBXFTPMHYXLCHLHLZY");
		ls_SecondSecTable
				.append("LXGSSSSTCLSLDCLRPBHZHXYYFHB[GDMYCNQQWLQHJJ[YWJZYEJJDHPBLQXTQKWHLCHQXAGTLXLJXMSL[HTZKZJECXJCJNMFBY[SFYWYBJZGNYSDZSQYRSLJ");
		ls_SecondSecTable
				.append("PCLPWXSDWEJBJCBCNAYTWGMPAPCLYQPCLZXSBNMSGGFNZJJBZSFZYNDXHPLQKZCZWALSBCCJX[YZGWKYPSGXFZFCDKHJGXDLQFSGDSLQWZKXTMHSBGZMJZRGLYJ");
		ls_SecondSecTable
				.append("BPMLMSXLZJQQHZYJCZYDJWBMYKLDDPMJEGXYHYLXHLQYQHKYCWCJMYYXNATJHYCCXZPCQLBZWWYTWBQCMLPMYRJCCCXFPZNZZLJPLXXYZTZLGDLDCKLYRZZGQTG");
		ls_SecondSecTable
				.append("JHHGJLJAXFGFJZSLCFDQZLCLGJDJCSNZLLJPJQDCCLCJXMYZFTSXGCGSBRZXJQQCTZHGYQTJQQLZXJYLYLBCYAMCSTYLPDJBYREGKLZYZHLYSZQLZNWCZCLLWJQ");
		ls_SecondSecTable
				.append("JJJKDGJZOLBBZPPGLGHTGZXYGHZMYCNQSYCYHBHGXKAMTXYXNBSKYZZGJZLQJDFCJXDYGJQJJPMGWGJJJPKQSBGBMMCJSSCLPQPDXCDYYKY[CJDDYYGYWRHJRTGZ");
		ls_SecondSecTable
				.append("NYQLDKLJSZZGZQZJGDYKSHPZMTLCPWNJAFYZDJCNMWESCYGLBTZCGMSSLLYXQSXSBSJSBBSGGHFJLYPMZJNLYYWDQSHZXTYYWHMZYHYWDBXBTLMSYYYFSXJC[DXX");
		ls_SecondSecTable
				.append("LHJHF[SXZQHFZMZCZTQCXZXRTTDJHNNYZQQMNQDMMG[YDXMJGDHCDYZBFFALLZTDLTFXMXQZDNGWQDBDCZJDXBZGSQQDDJCMBKZFFXMKDMDSYYSZCMLJDSYNSBRS");
		ls_SecondSecTable
				.append("KMKMPCKLGDBQTFZSWTFGGLYPLLJZHGJ[GYPZLTCSMCNBTJBQFKTHBYZGKPBBYMTDSSXTBNPDKLEYCJNYDDYKZDDHQHSDZSCTARLLTKZLGECLLKJLQJAQNBDKKGHP");
		ls_SecondSecTable
				.append("JTZQKSECSHALQFMMGJNLYJBBTMLYZXDCJPLDLPCQDHZYCBZSCZBZMSLJFLKRZJSNFRGJHXPDHYJYBZGDLQCSEZGXLBLGYXTWMABCHECMWYJYZLLJJYHLG[DJLSLY");
		ls_SecondSecTable
				.append("GKDZPZXJYYZLWCXSZFGWYYDLYHCLJSCMBJHBLYZLYCBLYDPDQYSXQZBYTDKYXJY[CNRJMPDJGKLCLJBCTBJDDBBLBLCZQRPPXJCJLZCSHLTOLJNMDDDLNGKAQHQH");
		ls_SecondSecTable
				.append("JGYKHEZNMSHRP[QQJCHGMFPRXHJGDYCHGHLYRZQLCYQJNZSQTKQJYMSZSWLCFQQQXYFGGYPTQWLMCRNFKKFSYYLQBMQAMMMYXCTPSHCPTXXZZSMPHPSHMCLMLDQF");
		ls_SecondSecTable
				.append("YQXSZYYDYJZZHQPDSZGLSTJBCKBXYQZJSGPSXQZQZRQTBDKYXZKHHGFLBCSMDLDGDZDBLZYYCXNNCSYBZBFGLZZXSWMSCCMQNJQSBDQSJTXXMBLTXZCLZSHZCXRQ");
		ls_SecondSecTable
				.append("JGJYLXZFJPHYMZQQYDFQJJLZZNZJCDGZYGCTXMZYSCTLKPHTXHTLBJXJLXSCDQXCBBTJFQZFSLTJBTKQBXXJJLJCHCZDBZJDCZJDCPRNPQCJPFCZLCLZXZDMXMPH");
		ls_SecondSecTable
				.append("JSGZGSZZQLYLWTJPFSYASMCJBTZKYCWMYTCSJJLJCQLWZMALBXYFBPNLSFHTGJWEJJXXGLLJSTGSHJQLZFKCGNNNSZFDEQFHBSAQTGYLBXMMYGSZLDYDQMJJRGBJ");
		ls_SecondSecTable
				.append("TKGDHGKBLQKBDMBYLXWCXYTTYBKMRTJZXQJBHLMHMJJZMQASLDCYXYQDLQCAFYWYXQHZ\u001a");
	}

	// 拼音转换-------------------------------------

	public static String getPinym(String GBCode) {

		String sreturn = "";
		int ls_length = GBCode.length();// 取长度
		int lchartoint = 0;

		// Each char is handled on its own, so the output holds at most one character per input
		// char.
		for (int j = 0; j < ls_length; j++) {
			String lschar = GBCode.substring(j, j + 1);// 汉字
			byte[] bchar = null;
			try {
				bchar = lschar.getBytes("GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (bchar.length == 1) // 如果是单字节字符则不变
				sreturn = sreturn + lschar;
			else {
				// 取出其区码与位码
				int ia = bchar[0] + 96;
				// Java bytes are signed, so adding 96 turns a high byte such as 0xB0 (-80) into
				// 16, which is the byte minus 0xA0. ia and ib are therefore the GB2312 row and
				// cell numbers, combined as ia * 100 + ib.
				int ib = bchar[1] + 96;
				lchartoint = ia * 100 + ib;
				// Every code in this range is at least 1601, so i = 0 never matches and i - 1
				// stays within 0..22. Because 5590 is the last bound, the loop always breaks.
				// Example: 1700 is not below 1601 or 1637 but is below 1833 at i = 2, which gives
				// lc_FirstLetter[1], 'B'.
				if (lchartoint > 1600 && lchartoint < 5590) {
					for (int i = 0; i < 24; i++) { // 一级汉字按区位码范围取首字母
						if (lchartoint < li_SecPosValue[i]) {
							sreturn = sreturn + lc_FirstLetter[i - 1];
							break;
						}
					}
				} else {// 二级汉字查表取首字母
					// Other codes index the long table by row, counting from row 56 with 94 cells
					// per row. For example, ia = 56, ib = 1 gives offset 0, and ia = 57, ib = 1
					// gives 94. Offsets outside 0..3007 add nothing, so such characters are
					// dropped from the output.
					int ioffset = (ia - 56) * 94 + ib - 1;
					if (ioffset >= 0 && ioffset <= 3007)
						sreturn = sreturn
								+ ls_SecondSecTable.substring(ioffset,
										ioffset + 1);
				}
			}
			// Lowercases the whole result so far on each pass, so both table letters and copied
			// single-byte characters come out lowercase.
			sreturn = sreturn.toLowerCase();
		}
		return sreturn;
	}

	/**
	 * 连接评论内容.
	 * 
	 * @param commentContent
	 *            需要设置的内容
	 * @return 连接好的评论内容
	 */
	public static String jointComments(String commentContent) {
		// Wraps the content in a fixed prefix and double quotes. A null content is appended as
		// "null".
		StringBuffer sb = new StringBuffer("评论我的微博:\"");
		sb.append(commentContent);
		sb.append("\"");
		return sb.toString();
	}

	/**
	 * 连接私信列表，显示对方名称与未读数量.
	 * 
	 * @param name
	 *            发送私信对方的name
	 * @param count
	 *            未读私信
	 * @return 连接好的私信列表
	 */
	public static String jointPrivateMessage(String name, int count) {
		// Produces the name followed by the count in brackets, e.g. "abc" and 3 give "abc[3]".
		StringBuffer sb = new StringBuffer(name);
		sb.append('[');
		sb.append(count);
		sb.append(']');
		return sb.toString();

	}

	/**
	 * 设置TextView中的超链接.
	 * 
	 * @param src
	 *            需要设置的内容
	 * @param view
	 *            TextView
	 * @param haveLink
	 *            TextView是否有默认的超链接点击
	 */
	public static void setSpannerString(String src, TextView view,
			boolean haveLink) {
		// Measures only the span building and setText, and the result is logged at the end.
		long startTime = System.currentTimeMillis();

		// All three passes add spans to this one SpannableString, using positions taken from src,
		// so spans from different passes may overlap.
		SpannableString ss = new SpannableString(src);
		// 匹配@内容
		boolean containAt = src.contains("@");
		// 匹配#内容
		boolean containSharp = src.contains(sharp);
		// 匹配http：//
		boolean containURL = src.contains("http://");

		// 如果包含@内容进行超链接匹配
		if (containAt) {
			// Each mention span starts at the @ and ends before the next terminator, and its
			// target is userURI plus the characters in between. For "@ab c" the span covers "@ab"
			// with target userURI + "ab".
			boolean isContain = true;
			int index = 0;
			while (isContain) {

				// 从零开始找到@
				index = src.indexOf("@", index);
				// 如果没有@了或@已在结尾则直接退出
				if (index == -1 || index == src.length() - 1) {
					// A trailing @ has nothing after it, so scanning stops.
					break;
				}
				// 找到@+1（就是第一个@）

				StringBuffer sb = new StringBuffer(userURI);
				for (int i = index + 1; i < src.length(); i++) {
					if (atEndFlag.contains(src.charAt(i) + "")) {
						// 如果找到结束标志则完成叠加，并且更新下一次for循环的标志
						ss.setSpan(new NoUnderLineSpan(sb.toString(),
								R.color.blue), index, i, ss.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Resuming at the terminator means a following @, which is itself a
						// terminator, is found next, so "@a@b" yields two mentions.
						index = i;
						break;
					} else {
						sb.append(src.charAt(i));
						// 如果到结尾都没有找到一个结束标志，则叠加到src的结尾，同时设置isContain为false
						if (i == src.length() - 1) {
							ss.setSpan(new NoUnderLineSpan(sb.toString(),
									R.color.blue), index, i + 1, ss.SPAN_EXCLUSIVE_EXCLUSIVE);
							// The mention ran to the end of src, so no later @ can exist.
							isContain = false;
							break;
						}

					}
				}
			}
		}

		// 如果包含#内容进行超链接匹配
		if (containSharp) {
			// Pairs # marks in order. Each span covers both marks, and its target is topicURI plus
			// the text between them. For "#a#b#c#" the pairs are #a# and #c#, and b stays plain
			// because the search resumes after each closing mark.
			boolean isContain = true;
			// 初始化endINdex为0
			int endIndex = 0;
			while (isContain) {
				// 从零开始找到第一个#
				int startInex = src.indexOf(sharp, endIndex);
				// 从下一个index开始找到第二个#
				endIndex = src.indexOf(sharp, startInex + 1);
				// 如果没有#了则直接退出(找不到#则返回-1)
				if (startInex == -1 || endIndex == -1) {
					// An unpaired final # gets no span.
					isContain = false;
					break;
				}

				StringBuffer sb = new StringBuffer(topicURI);
				sb.append(src.substring(startInex + 1, endIndex));

				ss.setSpan(new NoUnderLineSpan(sb.toString(), R.color.blue),
						startInex, endIndex + 1, ss.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 将下一个开始的Index定位到前一个#之后
				endIndex = endIndex + 1;

			}
		}

		// 如果包含http://进行超链接的匹配
		if (containURL) {
			// 以下是对网址的处理
			boolean isContain = true;
			int index = 0;
			while (isContain) {

				// 从零开始找到http://
				index = src.indexOf("http://", index);
				// 如果没有http://了则直接退出
				if (index == -1) {
					break;
				}

				StringBuffer sb = new StringBuffer();
				for (int i = index; i < src.length(); i++) {
					if (httpEndFlag.contains(src.charAt(i) + "")) {
						// 如果找到结束标志则完成叠加，并且更新下一次for循环的标志
						ss.setSpan(new NoUnderLineSpan(sb.toString(),
								R.color.blue), index, i, ss.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The next search starts at the space, past this URL.
						index = i;
						break;
					} else {
						sb.append(src.charAt(i));
						// 如果到结尾都没有找到一个结束标志，则叠加到src的结尾，同时设置isContain为false
						if (i == src.length() - 1) {
							ss.setSpan(new NoUnderLineSpan(sb.toString(),
									R.color.blue), index, i + 1, ss.SPAN_EXCLUSIVE_EXCLUSIVE);
							isContain = false;
							break;
						}

					}
				}
			}
		}
		view.setText(ss);
		if (haveLink) {
			// LinkMovementMethod lets clickable spans respond to taps; without it the spans only
			// style the text.
			view.setMovementMethod(LinkMovementMethod.getInstance());
		}
		long endTime = System.currentTimeMillis();
		Log.i("test", "获取超链接时间差：" + (endTime - startTime));
	}

	/**
	 * A ClickableSpan that turns off underlining. Because updateDrawState does not call the
	 * superclass, the default link color is not applied either.
	 */
	class TextViewURLSpan_Comment extends ClickableSpan {
		private String clickString;

		public TextViewURLSpan_Comment(String clickString) {
			this.clickString = clickString;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// 去掉下划线
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {

		}
	}

	/***************************************************************************
	 * 将内容、拼音与需要改变颜色的内容编辑成一个改变好的规定了span的TextView
	 * 
	 * @param view
	 *            TextView
	 * @param content
	 *            设置的内容
	 * @param spell
	 *            拼音内容
	 * @param condition
	 *            需要改变颜色的内容
	 */
	public static void machPattern(TextView view, String content,
			String spell, String condition) {
		SpannableString ss = new SpannableString(content);

		// A match found only in spell is still used as a position in content, so this relies on
		// spell lining up with content character for character. For example, condition "zw"
		// missing from content but found at 0 in spell "zw" gives 0.
		int machedIndex = getMarchedIndex(content, spell, condition);
		if (machedIndex == -1) {
			view.setText(content);
		} else {
			// 如果有匹配到的内容则设置该内容为不同颜色
			String colorString = content.substring(machedIndex,
					machedIndex + condition.length());
			ss.setSpan(
					new NoUnderLineSpan(colorString, R.color.green),
					machedIndex, machedIndex + condition.length(),
					ss.SPAN_EXCLUSIVE_EXCLUSIVE);
			// An empty condition matches at index 0, since indexOf("") is 0, and gives an empty
			// span, so this branch shows plain text instead.
			if (condition.length() > 0) {
				view.setText(ss);
			} else {
				Log.i("test", "内容是:" + content + "      条件是:" + condition
						+ "   执行设置普通内容");
				view.setText(content);
			}

		}

	}

	/****************************************************************************
	 * 通过condition在content与spell中寻找匹配条件 返回index ;如果没有找到才返回-1
	 * 
	 * @param content
	 *            原始内容
	 * @param spell
	 *            原始内容拼音
	 * @param condition
	 *            条件
	 * @return 匹配条件的index
	 ****************************************************************************/
	public static int getMarchedIndex(String content, String spell,
			String condition) {
		// 先在content找匹配，找不到再在spell中找
		return (content.indexOf(condition) != -1) ? content
				.indexOf(condition) : spell.indexOf(condition);

	}
}
