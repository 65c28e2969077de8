/*
 * Parses a line-based, pipe-separated text response into ULDKitem objects, one per line after the
 * first. Lines that do not split into at least ten fields are reported to Crashlytics and skipped,
 * so one bad line does not stop the rest.
 */
package pl.welvero.imapmobile.common.gpwidgets.search;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import pl.welvero.imapmobile.common.gpwidgets.search.model.ULDKitem;

public class ULDKParser {
    private final String string;
    private FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    ULDKParser(String s){
        string = s;
    }

    List<ULDKitem> parse() {
        List<ULDKitem> itemList = new ArrayList<>();
        String[] separated = string.split("\\n"); //split the string to "\n" new line
        ArrayList<String> strings = new ArrayList<>();
        Collections.addAll(strings, separated); //put elements of array to strings
        // Single-line input, including an empty string, yields an empty list.
        if (strings.size() != 1){
            strings.remove(0); //skip the first line
            for (String s : strings){   //for each line
                // Pattern.quote is needed because split takes a regex, in which a bare "|" is
                // alternation. split also drops trailing empty fields, so a line ending in empty
                // values may have fewer than ten items.
                String[] items = s.split(Pattern.quote("|")); //split line with "|"
                for (String i : items){
                    System.out.println(i);
                }
                try {
                    ULDKitem item = new ULDKitem(items[0], items[1], items[2], items[3], items[4], items[5], items[6], items[7], items[8], items[9]);
                    itemList.add(item); //add ULDK item
                } catch (Exception e){
                    // The failing line is stored under key "s" alongside the recorded exception.
                    crashlytics.setCustomKey("s", s);
                    crashlytics.recordException(e);

                }
            }
        }
        return itemList;

    }
}
