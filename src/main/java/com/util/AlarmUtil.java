/*
 * Turns a Contact-ID event code string into localized alarm text. A static table, built once at
 * class load, maps each 3-digit event number to a string resource. getAlarmString first normalizes
 * the input and splits off the qualifier digit. It answers open/close reports from the qualifier
 * alone; for any other event it looks the number up in the table and wraps the text in a restore
 * template when the qualifier is 3. All text is resolved through MaApplication.getContext().
 */
package com.util;

import android.content.Context;
import android.text.TextUtils;

import com.MaApplication;
import com.quatalin.R;

import java.util.HashMap;

/**
 * Contact-ID event code to alarm text. A code is the qualifier digit (1 new event or disarm,
 * 3 restore or arm, 6 still present) followed by the 3-digit event number, e.g. 1130 burglary,
 * 1401 disarm, 3401 arm, 3441 stay. An unknown code gives "".
 */
public class AlarmUtil {
    /**
     * Keys are event numbers without the qualifier digit, and values are string resource ids. The
     * map is filled only in the static block below and only read afterwards.
     */
    private static final HashMap<Integer, Integer> s_mapEventText = new HashMap<>();

    static {
        // Events 400 to 409 other than 406, and 441 and 442, are absent because getAlarmString
        // answers them before it reaches this table. 406 is listed, so it is treated like any
        // other event. Any event number not listed here yields "".
        s_mapEventText.put(100, R.string.alarm_cid_100);
        s_mapEventText.put(101, R.string.alarm_cid_101);
        s_mapEventText.put(102, R.string.alarm_cid_102);
        s_mapEventText.put(110, R.string.alarm_cid_110);
        s_mapEventText.put(111, R.string.alarm_cid_111);
        s_mapEventText.put(112, R.string.alarm_cid_112);
        s_mapEventText.put(113, R.string.alarm_cid_113);
        s_mapEventText.put(114, R.string.alarm_cid_114);
        s_mapEventText.put(115, R.string.alarm_cid_115);
        s_mapEventText.put(116, R.string.alarm_cid_116);
        s_mapEventText.put(117, R.string.alarm_cid_117);
        s_mapEventText.put(118, R.string.alarm_cid_118);
        s_mapEventText.put(120, R.string.alarm_cid_120);
        s_mapEventText.put(121, R.string.alarm_cid_121);
        s_mapEventText.put(122, R.string.alarm_cid_122);
        s_mapEventText.put(123, R.string.alarm_cid_123);
        s_mapEventText.put(124, R.string.alarm_cid_124);
        s_mapEventText.put(125, R.string.alarm_cid_125);
        s_mapEventText.put(130, R.string.alarm_cid_130);
        s_mapEventText.put(131, R.string.alarm_cid_131);
        s_mapEventText.put(132, R.string.alarm_cid_132);
        s_mapEventText.put(133, R.string.alarm_cid_133);
        s_mapEventText.put(134, R.string.alarm_cid_134);
        s_mapEventText.put(135, R.string.alarm_cid_135);
        s_mapEventText.put(136, R.string.alarm_cid_136);
        s_mapEventText.put(137, R.string.alarm_cid_137);
        s_mapEventText.put(138, R.string.alarm_cid_138);
        s_mapEventText.put(139, R.string.alarm_cid_139);
        s_mapEventText.put(140, R.string.alarm_cid_140);
        s_mapEventText.put(141, R.string.alarm_cid_141);
        s_mapEventText.put(142, R.string.alarm_cid_142);
        s_mapEventText.put(143, R.string.alarm_cid_143);
        s_mapEventText.put(144, R.string.alarm_cid_144);
        s_mapEventText.put(145, R.string.alarm_cid_145);
        s_mapEventText.put(146, R.string.alarm_cid_146);
        s_mapEventText.put(147, R.string.alarm_cid_147);
        s_mapEventText.put(150, R.string.alarm_cid_150);
        s_mapEventText.put(151, R.string.alarm_cid_151);
        s_mapEventText.put(152, R.string.alarm_cid_152);
        s_mapEventText.put(153, R.string.alarm_cid_153);
        s_mapEventText.put(154, R.string.alarm_cid_154);
        s_mapEventText.put(155, R.string.alarm_cid_155);
        s_mapEventText.put(156, R.string.alarm_cid_156);
        s_mapEventText.put(157, R.string.alarm_cid_157);
        s_mapEventText.put(158, R.string.alarm_cid_158);
        s_mapEventText.put(159, R.string.alarm_cid_159);
        s_mapEventText.put(161, R.string.alarm_cid_161);
        s_mapEventText.put(162, R.string.alarm_cid_162);
        s_mapEventText.put(163, R.string.alarm_cid_163);
        s_mapEventText.put(300, R.string.alarm_cid_300);
        s_mapEventText.put(301, R.string.alarm_cid_301);
        s_mapEventText.put(302, R.string.alarm_cid_302);
        s_mapEventText.put(303, R.string.alarm_cid_303);
        s_mapEventText.put(304, R.string.alarm_cid_304);
        s_mapEventText.put(305, R.string.alarm_cid_305);
        s_mapEventText.put(306, R.string.alarm_cid_306);
        s_mapEventText.put(307, R.string.alarm_cid_307);
        s_mapEventText.put(308, R.string.alarm_cid_308);
        s_mapEventText.put(309, R.string.alarm_cid_309);
        s_mapEventText.put(310, R.string.alarm_cid_310);
        s_mapEventText.put(311, R.string.alarm_cid_311);
        s_mapEventText.put(312, R.string.alarm_cid_312);
        s_mapEventText.put(313, R.string.alarm_cid_313);
        s_mapEventText.put(320, R.string.alarm_cid_320);
        s_mapEventText.put(321, R.string.alarm_cid_321);
        s_mapEventText.put(322, R.string.alarm_cid_322);
        s_mapEventText.put(330, R.string.alarm_cid_330);
        s_mapEventText.put(333, R.string.alarm_cid_333);
        s_mapEventText.put(337, R.string.alarm_cid_337);
        s_mapEventText.put(338, R.string.alarm_cid_338);
        s_mapEventText.put(350, R.string.alarm_cid_350);
        s_mapEventText.put(351, R.string.alarm_cid_351);
        s_mapEventText.put(352, R.string.alarm_cid_352);
        s_mapEventText.put(353, R.string.alarm_cid_353);
        s_mapEventText.put(354, R.string.alarm_cid_354);
        s_mapEventText.put(355, R.string.alarm_cid_355);
        s_mapEventText.put(356, R.string.alarm_cid_356);
        s_mapEventText.put(370, R.string.alarm_cid_370);
        s_mapEventText.put(371, R.string.alarm_cid_371);
        s_mapEventText.put(372, R.string.alarm_cid_372);
        s_mapEventText.put(373, R.string.alarm_cid_373);
        s_mapEventText.put(374, R.string.alarm_cid_374);
        s_mapEventText.put(380, R.string.alarm_cid_380);
        s_mapEventText.put(381, R.string.alarm_cid_381);
        s_mapEventText.put(382, R.string.alarm_cid_382);
        s_mapEventText.put(383, R.string.alarm_cid_383);
        s_mapEventText.put(384, R.string.alarm_cid_384);
        s_mapEventText.put(389, R.string.alarm_cid_389);
        s_mapEventText.put(406, R.string.alarm_cid_406);
        s_mapEventText.put(411, R.string.alarm_cid_411);
        s_mapEventText.put(412, R.string.alarm_cid_412);
        s_mapEventText.put(413, R.string.alarm_cid_413);
        s_mapEventText.put(421, R.string.alarm_cid_421);
        s_mapEventText.put(422, R.string.alarm_cid_422);
        s_mapEventText.put(451, R.string.alarm_cid_451);
        s_mapEventText.put(452, R.string.alarm_cid_452);
        s_mapEventText.put(453, R.string.alarm_cid_453);
        s_mapEventText.put(454, R.string.alarm_cid_454);
        s_mapEventText.put(455, R.string.alarm_cid_455);
        s_mapEventText.put(456, R.string.alarm_cid_456);
        s_mapEventText.put(457, R.string.alarm_cid_457);
        s_mapEventText.put(458, R.string.alarm_cid_458);
        s_mapEventText.put(459, R.string.alarm_cid_459);
        s_mapEventText.put(461, R.string.alarm_cid_461);
        s_mapEventText.put(462, R.string.alarm_cid_462);
        s_mapEventText.put(463, R.string.alarm_cid_463);
        s_mapEventText.put(570, R.string.alarm_cid_570);
        s_mapEventText.put(571, R.string.alarm_cid_571);
        s_mapEventText.put(572, R.string.alarm_cid_572);
        s_mapEventText.put(573, R.string.alarm_cid_573);
        s_mapEventText.put(574, R.string.alarm_cid_574);
        s_mapEventText.put(601, R.string.alarm_cid_601);
        s_mapEventText.put(602, R.string.alarm_cid_602);
        s_mapEventText.put(603, R.string.alarm_cid_603);
        s_mapEventText.put(604, R.string.alarm_cid_604);
        s_mapEventText.put(607, R.string.alarm_cid_607);
        s_mapEventText.put(611, R.string.alarm_cid_611);
        s_mapEventText.put(612, R.string.alarm_cid_612);
        s_mapEventText.put(616, R.string.alarm_cid_616);
        s_mapEventText.put(621, R.string.alarm_cid_621);
        s_mapEventText.put(625, R.string.alarm_cid_625);
        s_mapEventText.put(627, R.string.alarm_cid_627);
        s_mapEventText.put(628, R.string.alarm_cid_628);
    }

    /**
     * Returns "" for null or empty input, for a result that is not four digits after trimming, for
     * an unknown event, and for an open/close report whose qualifier is neither 1 nor 3. For
     * example, "130" becomes "1130", with qualifier '1' and event 130, which gives the plain
     * alarm_cid_130 text, while "3130" gives that text inside the restore template.
     */
    public static String getAlarmString(String strEventCode) {
        if (TextUtils.isEmpty(strEventCode)) {
            return "";
        }
        // Trimming lets padded input such as " 1130 " pass the length check. An all-blank string
        // passes isEmpty above but is rejected below because its trimmed length is 0.
        String strCode = strEventCode.trim();
        if (strCode.length() == 3) {
            // A bare event number counts as a new event, so "401" becomes "1401" and yields the
            // disarm text.
            strCode = "1" + strCode;
        }
        // Rejects input such as "11300" or "1a30". Because every character must be a digit,
        // parseInt below never sees a sign or a letter.
        if (strCode.length() != 4 || !TextUtils.isDigitsOnly(strCode)) {
            return "";
        }
        char cQualifier = strCode.charAt(0);
        // substring(1) drops the qualifier, so "3441" gives 441. Leading zeros are allowed: "1030"
        // gives 30, which is not in the table and so returns "".
        int s32Event = Integer.parseInt(strCode.substring(1));
        Context context = MaApplication.getContext();

        // Open/close reports: the qualifier tells disarm (1) from arm (3).
        if ((s32Event >= 400 && s32Event <= 409 && s32Event != 406) || s32Event == 441 || s32Event == 442) {
            // Every event that reaches this point uses the same disarm text under qualifier 1,
            // whatever its number.
            if (cQualifier == '1') {
                return context.getString(R.string.alarm_cid_disarm);
            } else if (cQualifier == '3') {
                // Under qualifier 3, for example, "3442" selects the stay text and "3407" selects
                // the arm text.
                return context.getString((s32Event == 441 || s32Event == 442)
                        ? R.string.alarm_cid_stay : R.string.alarm_cid_arm);
            }
            // Any other qualifier, such as 6 in "6401", gives "" for these events.
            return "";
        }

        Integer s32ResId = s_mapEventText.get(s32Event);
        if (s32ResId == null) {
            return "";
        }
        String strText = context.getString(s32ResId);
        // The event text is passed as a format argument to alarm_cid_restore. Qualifiers other
        // than 3, such as 6 or 0, return the plain text, so "6130" gives the same result as
        // "1130".
        if (cQualifier == '3') {
            return context.getString(R.string.alarm_cid_restore, strText);
        }
        return strText;
    }
}
