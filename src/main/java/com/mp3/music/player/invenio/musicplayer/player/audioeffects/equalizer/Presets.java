/*
 * Holds the equalizer's preset list and the mapping from audio outputs to presets; this is the
 * object the FFmpeg equalizer persists as JSON. A fresh instance has seven built-in curves with
 * IDs 0–6 plus a manual preset with ID 1000, and user-created presets get IDs from 1000 upward.
 * selectedPresetID names the active preset, and defaultPresetID is the fallback for outputs with
 * no preset assigned. initPresetConfig writes output assignments from a string array laid out like
 * getConfigForSelectedPreset's result.
 */
package com.mp3.music.player.invenio.musicplayer.player.audioeffects.equalizer;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Presets {

    /**
     * Marks an output with no preset assigned; -100 cannot clash with any preset ID used here.
     */
    private transient final int NOT_SELECTED = -100;

    private transient final int FLAT_ID = 0;
    private transient final int ROCK_ID = 1;
    private transient final int POP_ID = 2;
    private transient final int JAZZ_ID = 3;
    private transient final int DANCE_ID = 4;
    private transient final int BASS_BOOST_ID = 5;
    private transient final int BASS_REDUSER_ID = 6;
    private transient final int MANUAL_DEFAULT_ID = 1000;

    private transient final float flat_values[] = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    private transient final float rock_values[] = new float[]{0, 1, 2, 1, 0f, -1, 0, 1, 2, 3};
    private transient final float pop_values[] = new float[]{0f, 0f, 0f, 1, 2, 2, 0, 1, -1, -1};
    private transient final float jazz_values[] = new float[]{0f, 1, 1, 1, -1, -1, 0, 1, 2, 2};
    private transient final float dance_values[] = new float[]{4, 7, 5, 0f, 2, 5, 7, 6, 5f, 0f};
    private transient final float bass_boost_values[] = new float[]{4f, 3, 2, -1, -1.5f, -1, 0f, 0f, 0f, 0f};
    private transient final float bass_reduser_values[] = new float[]{-9f, -6f, -5f, -3f, -2f, 0f, 0f, 0f, 0f, 0f};

    private int presetIDForSpeaker = NOT_SELECTED;
    private int presetIDForHeadphones = NOT_SELECTED;
    private int presetIDForBluetoothDefault = NOT_SELECTED;
    /**
     * Maps a Bluetooth device name to a preset ID. It is consulted instead of
     * presetIDForBluetoothDefault when a device name is known.
     */
    private final HashMap<String, Integer> presetIDsForBluetoothDevices;
    private final ArrayList<Preset> presets = new ArrayList<Preset>();
    private int selectedPresetID = FLAT_ID;
    private int defaultPresetID = FLAT_ID;

    public Presets() {
        presets.add(new Preset(FLAT_ID, R.string.eftpaste_lr, flat_values));
        presets.add(new Preset(ROCK_ID, R.string.erkpcste_or, rock_values));
        presets.add(new Preset(POP_ID, R.string.pre_potpes, pop_values));
        presets.add(new Preset(JAZZ_ID, R.string.ejzpzste_ar, jazz_values));
        presets.add(new Preset(DANCE_ID, R.string.rsneecdt_epa, dance_values));
        presets.add(new Preset(BASS_BOOST_ID, R.string.bteootsssepsba_r_, bass_boost_values));
        presets.add(new Preset(BASS_REDUSER_ID, R.string.ar_eusses_eerdtpbsr, bass_reduser_values));
        // The manual preset gets its own zeroed array rather than sharing flat_values, so editing
        // it leaves the flat curve intact.
        presets.add(new Preset(MANUAL_DEFAULT_ID, R.string.spe__eezraneeirla_maqtlumnua, new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}));

        presetIDsForBluetoothDevices = new HashMap<>();

    }

    public Preset getPresetByID(int id) {
        // -1 is treated as the manual preset. An unknown ID returns the first entry, which is the
        // flat preset in a default list.
        if (id == -1) id = MANUAL_DEFAULT_ID;
        for (Preset p : presets) {
            if (p.ID == id) return p;
        }
        return presets.get(0);
    }

    public void copyCurrentPresetToManual(Preset selectedPreset) {
        for (int i = 0; i < presets.size(); i++) {
            if (presets.get(i).ID == MANUAL_DEFAULT_ID) {
                // Clones the array so that later band edits to the manual preset do not alter the
                // source curve.
                presets.get(i).values = selectedPreset.values.clone();
                break;
            }
        }
    }

    public Preset createNewPreset(String newPresetName, Preset selectedPreset, String[] stringMap) {
        // Takes the millisecond clock modulo one million and adds 1000, so IDs land in
        // 1000–1000999; a clock ending in 123456 gives 124456.
        int newID = (int) (System.currentTimeMillis() % 1000000) + 1000;
        Preset newPreset = new Preset(newID, newPresetName, selectedPreset.values.clone());

        // Outputs checked in stringMap move to the new ID; unchecked outputs that pointed at the
        // source preset are cleared.
        initPresetConfig(selectedPreset, newID, stringMap);
        presets.add(newPreset);
        selectedPresetID = newID;
        return newPreset;
    }

    public String[] getConfigForSelectedPreset() {
        // Slots 0–2 are speaker, headphones and default Bluetooth. Each holds "0", "1" or "2" when
        // that output uses the selected preset, and null otherwise. Matching device names fill
        // from index 3 and leave trailing nulls, so two mapped devices with one match give length
        // 5 with index 4 null.
        String[] result = new String[3 + presetIDsForBluetoothDevices.size()];
        if (presetIDForSpeaker == selectedPresetID) result[0] = String.valueOf(0);
        if (presetIDForHeadphones == selectedPresetID) result[1] = String.valueOf(1);
        if (presetIDForBluetoothDefault == selectedPresetID) result[2] = String.valueOf(2);
        if (presetIDsForBluetoothDevices.size() > 0) {
            int i = 3;
            for (Map.Entry<String, Integer> entry : presetIDsForBluetoothDevices.entrySet()) {
                if (entry.getValue().equals(selectedPresetID)) {
                    result[i] = entry.getKey();
                    i++;
                }
            }
        }

        return result;
    }

    public Preset initPresetForCurrentAudioOutput(int type, String deviceName) {
        Utils.logForDebug("PRESETS","type " + type+"  "+deviceName );
        switch (type) {
            // Bluetooth with a known device name uses the per-device map; otherwise the output
            // type alone decides.
            case 2: {
                if(deviceName!= null && !deviceName.isEmpty())
                    return initPresetForCurrentAudioOutput(deviceName); // init preset for current bluetooth device
                else
                    return initPresetForCurrentAudioOutput(type);
                
            }
            default:
                return initPresetForCurrentAudioOutput(type);
        }
    }

    private Preset initPresetForCurrentAudioOutput(int type) {
        // Type 0 is speaker, 1 headphones and 2 default Bluetooth; any other type takes the
        // default preset.
        int presetID = NOT_SELECTED;
        switch (type) {
            case 0:
                presetID = presetIDForSpeaker;
                break;
            case 1:
                presetID = presetIDForHeadphones;
                break;
            case 2:
                presetID = presetIDForBluetoothDefault;
                break;

            default:
                break;
        }
        selectedPresetID = (presetID == NOT_SELECTED) ? defaultPresetID : presetID;
        Utils.logForDebug("PRESETS","init by id " + selectedPresetID);
        return getPresetByID(selectedPresetID);
    }

    private Preset initPresetForCurrentAudioOutput(String deviceName) {
        int id = NOT_SELECTED;
        // A device without its own entry falls back to defaultPresetID, not to
        // presetIDForBluetoothDefault.
        if (presetIDsForBluetoothDevices.size() > 0 && presetIDsForBluetoothDevices.containsKey(deviceName)) {
            try {
                id = presetIDsForBluetoothDevices.get(deviceName);
            } catch (Exception ignored) {
                Utils.printStackTraceOnlyForDebug(ignored);
            }
        }
        selectedPresetID = (id == NOT_SELECTED) ? defaultPresetID : id;
        Utils.logForDebug("PRESETS","init by name " + selectedPresetID);
        return getPresetByID(selectedPresetID);
    }

    public Preset getFlatPreset() {
        return getPresetByID(FLAT_ID);
    }

    public Preset getManualPreset() {
        return getPresetByID(MANUAL_DEFAULT_ID);
    }

    public int size() {
        return presets.size();
    }

    public int getManualPresetPosition() {
        for (int i = 0; i < presets.size(); i++) {
            if (presets.get(i).ID == MANUAL_DEFAULT_ID) return i;
        }
        return 0;
    }

    public void resetPresetValues(Preset selectedPreset) {
        // Replaces the array rather than zeroing it, so the transient built-in curve arrays are
        // never modified.
        selectedPreset.values = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    }

    public void remove(Preset selectedPreset) {
        presets.remove(selectedPreset);
        // Outputs and selections that used the removed preset go back to their unassigned state.
        initPresetConfig(selectedPreset, NOT_SELECTED, new String[4]);
        // If the removed preset was selected or was the default, flat takes its place.
        if (selectedPresetID == selectedPreset.ID) selectedPresetID = FLAT_ID;
        if (defaultPresetID == selectedPreset.ID) defaultPresetID = FLAT_ID;
    }

    public int getPresetPosition(Preset selectedPreset) {
        for (int i = 0; i < presets.size(); i++) {
            // Compares IDs rather than references. A preset not in the list reports position 0.
            if (presets.get(i).ID == selectedPreset.ID) {
                return i;
            }
        }
        return 0;
    }

    public Preset getCurrentPreset() {
        return getPresetByID(selectedPresetID);
    }

    public Preset setBandLevel(short band, float currentGainInDb) {
        // If a built-in preset (ID below 1000) is selected, the selection and the default both
        // switch to the manual preset and the gain is written there. The built-in's curve is not
        // copied first; copyCurrentPresetToManual does that separately. The write is in place, so
        // band must be 0–9.
        if (selectedPresetID < MANUAL_DEFAULT_ID) {
            selectedPresetID = MANUAL_DEFAULT_ID;
            defaultPresetID = MANUAL_DEFAULT_ID;
        }
        Preset currentPreset = getPresetByID(selectedPresetID);
        currentPreset.values[band] = currentGainInDb;
        return currentPreset;
    }

    public Preset getPresetByPosition(int position) {
        return presets.get(position);
    }

    public Preset setSelectedPreset(int p) {
        Preset s = getPresetByPosition(p);
        defaultPresetID = selectedPresetID = s.ID;
        return s;
    }

    public Preset editCurrentPreset(String newPresetName, String[] stringMap) {
        Preset currentPreset = getCurrentPreset();
        // Built-in presets keep their names; only the manual preset and user presets can be
        // renamed.
        if (currentPreset.ID >= MANUAL_DEFAULT_ID)
            currentPreset.name = newPresetName;
        // Passing the same ID as source and target keeps or binds the checked outputs to this
        // preset and clears the unchecked ones bound to it.
        initPresetConfig(currentPreset, currentPreset.ID, stringMap);

        return currentPreset;
    }

    private void initPresetConfig(Preset selectedPreset, int newID, String[] stringMap) {
        // Arrays shorter than three leave every assignment unchanged.
        if (stringMap.length >= 3) {
            // A non-empty slot assigns the output to newID. An empty or null slot clears the
            // output only if it pointed at selectedPreset. For example, {"0", null, null} when
            // creating from Rock while headphones used Rock gives the speaker the new ID and sets
            // headphones to NOT_SELECTED.
            if (stringMap[0] != null && !stringMap[0].isEmpty()) {  // speakers
                presetIDForSpeaker = newID;
            } else if (presetIDForSpeaker == selectedPreset.ID) presetIDForSpeaker = NOT_SELECTED;

            if (stringMap[1] != null && !stringMap[1].isEmpty()) { // headphones
                presetIDForHeadphones = newID;
            } else if (presetIDForHeadphones == selectedPreset.ID) presetIDForHeadphones = NOT_SELECTED;

            if (stringMap[2] != null && !stringMap[2].isEmpty()) { // default bluetooth
                presetIDForBluetoothDefault = newID;
            } else if (presetIDForBluetoothDefault == selectedPreset.ID)
                presetIDForBluetoothDefault = NOT_SELECTED;

            if (stringMap.length > 3) {
                // First drops the device entries for the source preset, through the iterator
                // because entries are removed while iterating, then maps each listed device to
                // newID.
                Iterator<Map.Entry<String, Integer>> iterator = presetIDsForBluetoothDevices.entrySet().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getValue().equals(selectedPreset.ID)) {
                        iterator.remove();
                    }
                }

                for (int i = 3; i < stringMap.length; i++) {
                    if (stringMap[i] != null && !stringMap[i].isEmpty()) {
                        presetIDsForBluetoothDevices.put(stringMap[i], newID);
                    }
                }
            }
        }
    }

    /**
     * Holds the ID, display name and ten dB gains of one preset; this is the element of the
     * persisted list.
     */
    static class Preset {
        int ID;
        String name;
        float[] values;

        Preset(int ID, String name, float[] values) {
            this.ID = ID;
            this.name = name;
            this.values = values;
        }

        Preset(int ID, int name, float[] values) {
            this.ID = ID;
            this.name = RingtoneApplication.getApplicationInstance().getCustomString(name);
            this.values = values;
        }

        public String getName() {
            return name;
        }
    }

    public int getManualPresetID() {
        return MANUAL_DEFAULT_ID;
    }
}
