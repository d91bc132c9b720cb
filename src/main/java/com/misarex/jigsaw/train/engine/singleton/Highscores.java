/*
 * Keeps best solve times for each pairing of category, image name and grid size, together with a
 * per-path solved flag, in one preference file. Each time is stored as a string value under the
 * encoded entry key. The constructor loads every stored pair into the in-memory map, and
 * setBestTime writes to both the map and the file. Lookups build a probe entry with time 0;
 * because equality ignores time, the probe matches the stored entry.
 */
package com.misarex.jigsaw.train.engine.singleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Highscores {

    private static final String logTag = Highscores.class.getName();

    private static final String HIGHSCORES_SETTINGS_NAME = GameSettings.class.getName()+"_HIGHSCORES";
    private Preferences preferences;

    /**
     * One score record; equality and hash use category, name, grid size and key but not time, so
     * an entry works both as map key and as value.
     */
    public static class HSEntry {
        private String key;
        private String category;
        private String name;
        private int piecesHorizontally;
        private int piecesVertically;
        long time;

        private HSEntry(String category, String name, int piecesHorizontally, int piecesVertically, long time) {
            this.category = category;
            this.name = name;
            this.piecesHorizontally = piecesHorizontally;
            this.piecesVertically = piecesVertically;
            this.time = time;

            // Builds the storage key; for category Trains, name loco and a 4x3 grid it gives
            // Trains-M_M-loco-M_M-4-M_M-3-M_M-.
            StringBuilder sb = new StringBuilder();
            sb.append(category).append(ENCODE_DELIM);
            sb.append(name).append(ENCODE_DELIM);
            sb.append(piecesHorizontally).append(ENCODE_DELIM);
            sb.append(piecesVertically).append(ENCODE_DELIM);
            this.key = sb.toString();
        }

        public long getTime() {
            return time;
        }

        /**
         * Time is taken in seconds and hours are dropped: 3725 gives 3725 % 3600 = 125, shown as
         * 02:05. A negative time means no record.
         */
        public String getTimeFormatted() {
            if(time < 0) {
                return "--:--";
            } else {
                return String.format("%02d:%02d", ((time % 3600) / 60), (time % 60));
            }
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getKey() {
            return key;
        }

        public String getCategory() {
            return category;
        }

        public String getName() {
            return name;
        }

        public int getPiecesHorizontally() {
            return piecesHorizontally;
        }

        public int getPiecesVertically() {
            return piecesVertically;
        }

        private static final String ENCODE_DELIM = "-M_M-";

        /**
         * Builds the same string as the constructor's key, but from the entry it is given rather
         * than from this one.
         */
        public String encode(HSEntry entry) {
            StringBuilder sb = new StringBuilder();
            sb.append(entry.category).append(ENCODE_DELIM);
            sb.append(entry.name).append(ENCODE_DELIM);
            sb.append(entry.piecesHorizontally).append(ENCODE_DELIM);
            sb.append(entry.piecesVertically).append(ENCODE_DELIM);
            return sb.toString();
        }

        public static HSEntry decode(String key, long time) {
            // split takes a regex, but the delimiter has no special characters; trailing empty
            // strings are dropped, so a well-formed key yields exactly 4 parts. A category or name
            // containing the delimiter yields more parts, and the method then returns null.
            String[] keyParts = key.split(ENCODE_DELIM);
            HSEntry hsEntry = null;
            if(keyParts.length == 4) {
                String category = keyParts[0];
                String name = keyParts[1];
                // A part that is not a number throws NumberFormatException, which the caller
                // catches.
                int piecesHorizontally = Integer.parseInt(keyParts[2]);
                int piecesVertically = Integer.parseInt(keyParts[3]);
                hsEntry = new HSEntry(category, name, piecesHorizontally, piecesVertically, time);
            }
            return hsEntry;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((category == null) ? 0 : category.hashCode());
            result = prime * result + ((key == null) ? 0 : key.hashCode());
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            result = prime * result + piecesHorizontally;
            result = prime * result + piecesVertically;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            HSEntry other = (HSEntry) obj;
            if (category == null) {
                if (other.category != null)
                    return false;
            } else if (!category.equals(other.category))
                return false;
            if (key == null) {
                if (other.key != null)
                    return false;
            } else if (!key.equals(other.key))
                return false;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            if (piecesHorizontally != other.piecesHorizontally)
                return false;
            if (piecesVertically != other.piecesVertically)
                return false;
            return true;
        }
    }

    Map<HSEntry, HSEntry> entries = new HashMap<HSEntry, HSEntry>();

    protected Preferences getPrefs() {
        if(preferences==null) {
            preferences = Gdx.app.getPreferences(HIGHSCORES_SETTINGS_NAME);
        }
        return preferences;
    }

    Highscores() {
        getPrefs();
        initializeEntries();
    }

    private void initializeEntries() {
        // Every key in the file is tried, including the solved flags; any key whose value does not
        // parse as a long is skipped by the catch.
        Set<String> entryKeys = getPrefs().get().keySet();
        for (String entryKey : entryKeys) {
            HSEntry hsEntry = null;
            try {
                String entryValue = getPrefs().getString(entryKey);
                long time = Long.valueOf(entryValue);
                hsEntry = HSEntry.decode(entryKey, time);
            } catch (Exception e) {
                continue;
            }
            if(hsEntry!=null) {
                entries.put(hsEntry, hsEntry);
            } else {
                Gdx.app.log(logTag, "ERRRRRRRORRs");
            }
        }
    }

    /**
     * Looks the entry up twice with equal probes and shows --:-- when no time is stored.
     */
    public String getBestTimeString(String category, String name, int piecesHorizontally, int piecesVertically) {
        return entries.get(new HSEntry(category, name, piecesHorizontally, piecesVertically, 0)) != null ? entries.get(new HSEntry(category, name, piecesHorizontally, piecesVertically, 0)).getTimeFormatted() : "--:--";
    }

    /**
     * Returns -1 when no time is stored for this pairing.
     */
    public long getBestTime(String category, String name, int piecesHorizontally, int piecesVertically) {
        long time = -1;
        HSEntry hsEntry = entries.get(new HSEntry(category, name, piecesHorizontally, piecesVertically, 0));
        if(hsEntry!=null) {
            time = hsEntry.getTime();
        }
        return time;
    }

    /**
     * Replaces any stored time for the same key without comparing it to the old one.
     */
    public void setBestTime(String category, String name, int piecesHorizontally, int piecesVertically, long time) {
        HSEntry hsEntry = new HSEntry(category, name, piecesHorizontally, piecesVertically, time);
        entries.put(hsEntry, hsEntry);
        getPrefs().putString(hsEntry.getKey(), "" + hsEntry.getTime());
        getPrefs().flush();
    }

    /**
     * The solved flag shares the score file and is keyed by the raw path.
     */
    public void setSolved(String originalPath) {
        getPrefs().putBoolean(originalPath, true);
        getPrefs().flush();
    }

    /**
     * An unknown path reads as false.
     */
    public boolean isSolved(String originalPath) {
        return getPrefs().getBoolean(originalPath);
    }

}
