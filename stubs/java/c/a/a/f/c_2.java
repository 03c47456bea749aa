// Stand-in for the xLog library's PatternFlattener (shrunk name): {d pattern}, {l}, {t}, {m} placeholders.
package c.a.a.f;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class c_2 {
    private static final Pattern DATE = Pattern.compile("\\{d ([^}]*)\\}");
    private static final String LEVELS = "??VDIWEA";

    private final String pattern;

    public c_2(String pattern) {
        this.pattern = pattern;
    }

    public String a(long timeMillis, int level, String tag, String msg) {
        Matcher m = DATE.matcher(pattern);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String date = new SimpleDateFormat(m.group(1), Locale.US).format(new Date(timeMillis));
            m.appendReplacement(sb, Matcher.quoteReplacement(date));
        }
        m.appendTail(sb);
        String l = level >= 2 && level <= 7 ? String.valueOf(LEVELS.charAt(level)) : String.valueOf(level);
        return sb.toString().replace("{l}", l).replace("{t}", String.valueOf(tag)).replace("{m}", String.valueOf(msg));
    }
}
