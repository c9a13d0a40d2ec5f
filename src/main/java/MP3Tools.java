/*
 * Lets the user browse the phone's storage roots and folders through MediaFile, and act on the
 * selected MP3 file: open it in Mp3Player, cut it, merge several files, rename, move, delete, show
 * its header and size, and edit or remove its ID3 tags. Each screen sends its commands back to
 * commandAction, which builds the full path from currentPath plus the entry selected in the shared
 * fileList. loadDirectory rebuilds fileList when currentPath changes, and updatePlaylist patches
 * it in place after file operations. The chunk size and phone model are read from a record store
 * in startApp and rewritten on save. chunkSize is handed to the copy, cut, merge and tag-writing
 * helpers.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MP3Tools extends MIDlet implements CommandListener {
    /**
     * Public and static, so other classes can reach it as MP3Tools.display; it is assigned once,
     * in the constructor.
     */
    public static Display display;
    /**
     * Screen that was current when pauseApp ran; startApp treats null as a first launch and
     * otherwise shows this screen again.
     */
    private Displayable lastDisplayable;
    /**
     * Replaced by loadDirectory on each directory change. File actions read fileList's selected
     * entry, so that selection must stay on the chosen file while the menus, alerts and forms
     * opened from it are in front.
     */
    public static List fileList;
    private List tagList, fileMenuList;
    /**
     * Built once at construction, unlike fileList; its commands are attached in the constructor
     * and its listener when mergeListCommand shows it.
     */
    private List mergeList = new List("Ulash ro'yhati", List.IMPLICIT);
    private Form form;
    private Alert alert;
    private TextBox renameBox;
    private ChoiceGroup modeGroup;
    /**
     * Set when a file is opened; released by cancelCutCommand and by cutCommand, and reset to null
     * only by cancelCutCommand.
     */
    private Mp3Player player;
    /**
     * The cutters are held only so the cancel commands on the progress canvas can stop the running
     * cut; each reference is cleared after cancelling.
     */
    private Mp3Cutter syncCutter;
    private ByteCutter byteCutter;
    /**
     * Created for each cut with the frame end or the byte length as its size; public and static so
     * it is reachable as MP3Tools.progressForm.
     */
    public static ProgressCanvas progressForm;

    /**
     * commandAction tells screens apart only by which Command object fired, so commands with the
     * same label, such as the two Kesish commands, are separate objects that trigger different
     * steps. cancelCommand is shared by the merge list, menus and forms, and always returns to
     * fileList.
     */
    private Command
            exitCommand = new Command("Chiqish", Command.SCREEN, 2),
            openCommand = new Command("Ochish", Command.SCREEN, 2),
            backCommand = new Command("Orqaga", Command.BACK, 1),
            cancelCommand = new Command("Bekor qilish", Command.BACK, 1),
            cancelCutCommand = new Command("Bekor qilish", Command.BACK, 1),
            cutCommand = new Command("Kesish", Command.SCREEN, 2),
            confirmCutCommand = new Command("Kesish", Command.SCREEN, 2),
            cancelSyncCommand = new Command("Bekor qilish", Command.SCREEN, 1),
            cancelByteCommand = new Command("Bekor qilish", Command.SCREEN, 1),
            fileCommand = new Command("Fayl", Command.SCREEN, 2),
            okFileCommand = new Command("Ok", Command.SCREEN, 2),
            okRenameCommand = new Command("Ok", Command.SCREEN, 2),
            yesDeleteCommand = new Command("Xa", Command.SCREEN, 2),
            noDeleteCommand = new Command("Yo'q", Command.SCREEN, 2),
            tagCommand = new Command("Tegi", Command.SCREEN, 2),
            okTagCommand = new Command("Ok", Command.SCREEN, 2),
            saveV1Command = new Command("Saqlash", Command.SCREEN, 2),
            saveV2Command = new Command("Saqlash", Command.SCREEN, 2),
            settingsCommand = new Command("Sozlash ", Command.SCREEN, 2),
            saveSettingsCommand = new Command("Saqlash", Command.SCREEN, 2),
            aboutCommand = new Command("Dastur haqida", Command.SCREEN, 2),
            mergeListCommand = new Command("Ulash ro'yhati", Command.SCREEN, 2),
            addToMergeCommand = new Command("Ulash ro'yhatiga qo'shish", Command.SCREEN, 2),
            removeFromMergeCommand = new Command("Ro'yhatdan o'chirish", Command.SCREEN, 2),
            clearMergeCommand = new Command("Ro'yhatni tozalash", Command.SCREEN, 2),
            mergeCommand = new Command("Ulash", Command.SCREEN, 2);

    /**
     * If createImage throws, this icon and any loaded after it stay null, and the lists show those
     * entries without an image.
     */
    private Image
            audioIcon,
            audioTmpIcon,
            diskIcon,
            folderIcon;
    /**
     * Parallel to currentEntries, one slot per entry; entries that are neither folders nor .mp3 or
     * .mp3x names keep a null icon.
     */
    public Image[] itemIcons = null;

    private TextField bitrateField, startField, endField, artistField, albumField,
            titleField, bufferSizeField;
    private ChoiceGroup phoneModelGroup;

    /**
     * Settings store: record 1 holds chunkSize as nine ASCII digits and record 2 a single byte
     * with the phone model index. startApp and saveSettingsCommand open and close it around each
     * use.
     */
    public RecordStore recordStore = null;
    /**
     * currentPath is empty for the roots listing; otherwise it ends with "/", since it only grows
     * by appending entries ending in "/" and backCommand cuts it just after a "/" or empties it.
     */
    public String currentEntries[], currentPath;
    /**
     * Kept when no saved settings can be read; handed to the copy, cut, merge and tag-writing
     * helpers.
     */
    public int chunkSize = 100000;
    /**
     * A one-element array so it can be read and written directly as record 2. phoneModel[0] is the
     * index of the choice in the settings form and is passed to Mp3Player and ByteCutter.
     */
    public byte phoneModel[] = new byte[1];

    public MP3Tools() {

        // Starting empty makes the first loadDirectory list the storage roots.
        currentPath = "";

        try {

            audioIcon = Image.createImage("/fbrowser/audio.png");
            audioTmpIcon = Image.createImage("/fbrowser/audiotmp.png");
            diskIcon = Image.createImage("/fbrowser/disk.png");
            folderIcon = Image.createImage("/fbrowser/folder.png");

        } catch (IOException e) {

            System.out.println("ex = " + e);

        }

        mergeList.addCommand(cancelCommand);
        mergeList.addCommand(mergeCommand);
        mergeList.addCommand(removeFromMergeCommand);
        mergeList.addCommand(clearMergeCommand);


        // getDisplay needs this MIDlet instance, so the static field is filled here; every screen
        // change goes through it.
        display = Display.getDisplay(this);
    }

    /**
     * Only remembers the current screen; nothing is released while paused.
     */
    public void pauseApp() {
        lastDisplayable = display.getCurrent();
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * startApp runs on first launch and on every resume; the null check limits settings loading
     * and the first listing to the first launch.
     */
    public void startApp() {

        if (lastDisplayable == null) {

            try {

                // Settings
                byte[] b = new byte[9];
                // Opened with create set to false, so on a first run it throws and the defaults,
                // chunkSize 100000 and phone model 0, stay.
                recordStore = RecordStore.openRecordStore("Mp3 usta", false);
                recordStore.getRecord(1, b, 0);
                // Record 1 is nine zero-padded digits, so the bytes of "000100000" parse to
                // 100000; the nine-byte buffer matches the padding done on save.
                chunkSize = Integer.parseInt(new String(b));

                recordStore.getRecord(2, phoneModel, 0);
                recordStore.closeRecordStore();
            } catch (Exception e) {
                System.out.println("" + e);
                // A failed read leaves the store open, and an open store can't be deleted when
                // the settings are saved again.
                try {
                    if (recordStore != null)
                        recordStore.closeRecordStore();
                } catch (Exception e2) {
                }
            }

            // Lists the roots, since currentPath is still empty here, and installs fileList's
            // commands and listener before it is shown.
            loadDirectory();
            display.setCurrent(fileList);
        } else
            display.setCurrent(lastDisplayable);

    }

    // Обновления списка
    public final void updatePlaylist(String s, int flag) {

        // Flag 1 inserts s just below the selected entry unless an equal entry exists, 2 deletes
        // the selected entry, 3 replaces the selected entry's text; other values do nothing. All
        // three act on fileList's current selection, so callers rely on it still pointing at the
        // file just handled.
        switch (flag) {

            case 1:
                boolean found = false;

                for (int i = 0; i < fileList.size(); i++)

                    if (fileList.getString(i).equals(s))
                        found = true;

                // On an empty list getSelectedIndex gives -1, so the new entry is inserted at
                // index 0.
                if (!found)
                    fileList.insert(fileList.getSelectedIndex() + 1, s, audioIcon);
                break;

            case 2:
                fileList.delete(fileList.getSelectedIndex());
                break;

            case 3:
                fileList.set(fileList.getSelectedIndex(), s, audioIcon);
                break;

        }

    }

    // Загрузка диск
    public final void loadDirectory() {

        // Builds a new fileList for currentPath. At the roots every entry gets the disk icon and
        // only open and exit are added before the shared commands; inside a directory entries are
        // classed by suffix and the file, cut, tag and merge commands are added too.
        MediaFile media = new MediaFile(currentPath);

        String title = currentPath;

        if (currentPath.equals("")) {

            title = "MP3 usta";

            currentEntries = MediaFile.listRoots();
            itemIcons = new Image[currentEntries.length];

            for (int i = 0; i < currentEntries.length; i++)
                itemIcons[i] = diskIcon;

        } else {

            currentEntries = media.list();
            itemIcons = new Image[currentEntries.length];

            for (int i = 0; i < currentEntries.length; i++) {
                if (currentEntries[i].endsWith("/"))
                    itemIcons[i] = folderIcon;
                else if (currentEntries[i].length() > 4) {

                    // Suffixes are compared in lower case, so "SONG.MP3" also gets the audio icon;
                    // names of four characters or fewer keep no icon.
                    if (currentEntries[i].toLowerCase().endsWith(".mp3")) {
                        itemIcons[i] = audioIcon;
                    }
                    // A name ending in .mp3x has the form the tag steps use for their output, the
                    // file name plus "x", which is later renamed over the original.
                    if (currentEntries[i].toLowerCase().endsWith(".mp3x")) {
                        itemIcons[i] = audioTmpIcon;
                    }

                }

            }
        }

        // Entries and icons are passed as parallel arrays of equal length.
        fileList = new List(title, Choice.IMPLICIT, currentEntries, itemIcons);

        if (currentPath.equals("")) {

            fileList.addCommand(exitCommand);
            fileList.addCommand(openCommand);
        } else {

            fileList.addCommand(backCommand);
            fileList.addCommand(openCommand);
            fileList.addCommand(fileCommand);
            fileList.addCommand(cutCommand);
            fileList.addCommand(tagCommand);
            fileList.addCommand(addToMergeCommand);
            fileList.addCommand(mergeListCommand);
        }

        // These three are added at every level; at the roots exitCommand is added a second time,
        // which MIDP treats as no change.
        fileList.addCommand(aboutCommand);
        fileList.addCommand(settingsCommand);
        fileList.addCommand(exitCommand);
        // Making openCommand the select command lets the select key open an entry.
        fileList.setSelectCommand(openCommand);
        fileList.setCommandListener(this);
    }

    /**
     * Shows the alert, then next once it is dismissed; the alert is kept in the field alert.
     */
    public final void showAlert(String title, String message, AlertType alertType, Displayable next) {

        alert = new Alert(title, message, null, alertType);
        display.setCurrent(alert, next);

    }

    // Действие 
    public void commandAction(Command command, Displayable displayable) {

        // cmd - Chiqish
        if (command == exitCommand) {
            // commandAction tests each command with a separate if; every Command is a distinct
            // object, so one block runs per call. destroyApp is empty, so exiting only notifies
            // the platform.
            destroyApp(false);
            notifyDestroyed();
        }

        // cmd - Ochish
        if (command == openCommand) {

            // Entries ending in "/" are directories and are appended to currentPath. Anything else
            // is opened in Mp3Player. Any exception while opening releases the player and shows an
            // alert over the file list.
            if (fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
                // Вход в каталог и открытые файлы
                currentPath += fileList.getString(fileList.getSelectedIndex());

                System.out.println("OK: nameT = " + currentPath);
                // The new path is listed and fileList replaced, which also resets the selection to
                // the new list.
                loadDirectory();
                display.setCurrent(fileList);
            } else {

                try {
                    // Mp3Player gets the phone model index and the bare entry name, then opens the
                    // full path; the cut and cancel commands added to it lead back into this
                    // listener.
                    player = new Mp3Player(phoneModel[0], fileList.getString(fileList.getSelectedIndex()));
                    player.open(currentPath + fileList.getString(fileList.getSelectedIndex()));
                    player.addCommand(cancelCutCommand);
                    player.addCommand(cutCommand);
                    player.setCommandListener(this);
                    display.setCurrent(player);
                } catch (Exception e) {
                    player.release();
                    showAlert("Davom etmadi", "" + e, AlertType.INFO, fileList);
                }
            }

        }

        // cmd - Orqaga
        if (command == backCommand) {

            // Counts the slashes in currentPath, reading it one character at a time from the end.
            int k = 0;
            String tmp;

            for (int j = 1; j <= currentPath.length(); j++) {

                tmp = currentPath.substring(currentPath.length() - j, currentPath.length() - j + 1);

                if (tmp.equals("/"))
                    k++;

            }

            // With exactly two slashes going back resets to the empty path, which loadDirectory
            // lists as the roots.
            if (k == 2)
                currentPath = "";
            else {

                // Starts at j=2 to skip the trailing slash and cuts just after the previous one:
                // "a/b/c/" has three slashes, the scan stops at the "/" after "b", and the path
                // becomes "a/b/".
                for (int j = 2; j < currentPath.length(); j++) {
                    tmp = currentPath.substring(currentPath.length() - j, currentPath.length() - j + 1);

                    if (tmp.equals("/")) {
                        currentPath = currentPath.substring(0, currentPath.length() - j + 1);
                        break;
                    }

                }
            }
            System.out.println("BACK: nameT = " + currentPath);
            loadDirectory();
            display.setCurrent(fileList);
        }

        // cmd - Bekor qilish
        if (command == cancelCommand) {
            display.setCurrent(fileList);
        }

        // cmd - Bekor qilish
        if (command == cancelCutCommand) {
            // Returns to the list first, then releases the player and drops it; System.gc asks the
            // runtime to reclaim its memory.
            display.setCurrent(fileList);
            player.release();
            player = null;
            System.gc();
        }

        // cmd - Kesish
        if (command == cutCommand) {
            // From the file list no player may be open: the form then starts at 0 and 0.
            if (player != null)
                player.pause();

            // Окно кесиш файла
            form = new Form("Kesuvchi");

            // The header is parsed only to prefill the bitrate; a parse failure is ignored,
            // leaving the header as constructed.
            Mp3FrameHeader header = new Mp3FrameHeader();
            try {
                header.parse(currentPath + fileList.getString(fileList.getSelectedIndex()));
            } catch (Exception e) {
            }

            // One MULTIPLE choice acts as a preselected checkbox: checked runs the frame cutter,
            // unchecked the byte cutter.
            modeGroup = new ChoiceGroup(null, Choice.MULTIPLE);
            modeGroup.append("Учитывать фреймы", null);
            modeGroup.setSelectedIndex(0, true);
            try {
                // The field holds at most three digits; if the TextField constructor throws, for
                // instance for a longer value, it falls back to 0.
                bitrateField = new TextField("Bitreyt", Integer.toString(header.bitrate), 3, TextField.NUMERIC);
            } catch (Exception e) {
                bitrateField = new TextField("Bitreyt", "0", 3, TextField.NUMERIC);
            }
            try {
                startField = new TextField("Boshlanish vaqti", "" + player.startTime, 10, TextField.NUMERIC);
            } catch (Exception e) {
                startField = new TextField("Boshlanish vaqti", "0", 10, TextField.NUMERIC);
            }
            try {
                endField = new TextField("Tugash vaqti", "" + player.endTime, 10, TextField.NUMERIC);
            } catch (Exception e) {
                endField = new TextField("Tugash vaqti", "0", 10, TextField.NUMERIC);
            }

            form.append(modeGroup);
            form.append(bitrateField);
            form.append(startField);
            form.append(endField);

            form.addCommand(cancelCommand);
            form.addCommand(confirmCutCommand);
            form.setCommandListener(this);

            display.setCurrent(form);

            // Released only after the form is built, so the player's start and end times were
            // already copied into the fields.
            if (player != null)
                player.release();
            System.gc();
        }

        // cmd - Окно кесиш
        if (command == confirmCutCommand) {

            // Directory entries are skipped. The output name drops the last four characters and
            // adds "_uzb.mp3", so "song.mp3" gives "song_uzb.mp3".
            if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
                String source = currentPath + fileList.getString(fileList.getSelectedIndex());
                String target = fileList.getString(fileList.getSelectedIndex()).substring(0, fileList.getString(fileList.getSelectedIndex()).length() - 4) + "_uzb.mp3";
                int bitrate = Integer.parseInt(bitrateField.getString());

                int byteStart = 0;
                int byteCount = 0;

                // Checked: the start and end values go to Mp3Cutter unchanged. Unchecked: both are
                // scaled by the bitrate into byte positions for ByteCutter.
                if (modeGroup.isSelected(0)) {
                    // Frame
                    int frameStart = Integer.parseInt(startField.getString());
                    int frameEnd = Integer.parseInt(endField.getString());

                    // The progress canvas is sized by frameEnd, the same end value the cutter
                    // gets.
                    progressForm = new ProgressCanvas(frameEnd);
                    syncCutter = new Mp3Cutter();


                    progressForm.addCommand(cancelSyncCommand);
                    progressForm.setCommandListener(this);
                    display.setCurrent(progressForm);

                    // The canvas is shown before the cutter starts; cancelSyncCommand can later
                    // stop this cutter through syncCutter.
                    syncCutter.start(source, frameStart, frameEnd, chunkSize);
                } else {
                    // Byte

                    byteStart = 1000 * Integer.parseInt(startField.getString()) / 8000 * bitrate;
                    // Both values use integer arithmetic evaluated left to right, 1000 * v / 8000
                    // * bitrate: v=16 at bitrate 128 gives 16000/8000 = 2, then 2*128 = 256.
                    // byteCount is an end position; the length passed on is byteCount - byteStart.
                    byteCount = 1000 * Integer.parseInt(endField.getString()) / 8000 * bitrate;

                    // Progress is sized by that length: end 32 and start 16 at bitrate 128 give
                    // 512 - 256 = 256.
                    progressForm = new ProgressCanvas(byteCount - byteStart);
                    byteCutter = new ByteCutter();

                    progressForm.addCommand(cancelByteCommand);
                    progressForm.setCommandListener(this);
                    display.setCurrent(progressForm);

                    byteCutter.start(source, byteStart, byteCount - byteStart, chunkSize, phoneModel[0]);
                }

                System.gc();

                // The output name is added right after the cutter is started, without waiting for
                // it to finish; flag 1 skips it if the list already shows that name.
                updatePlaylist(target, 1); // 1=append - Добавления в плейлист
            }

        }

        if (command == cancelSyncCommand) {
            // Cancels the running frame cut and drops the reference before returning to the list;
            // cancelByteCommand below does the same for the byte cut.
            syncCutter.cancel();
            syncCutter = null;
            display.setCurrent(fileList);
        }

        if (command == cancelByteCommand) {
            byteCutter.cancel();
            byteCutter = null;
            display.setCurrent(fileList);
        }

        // cmd - Fayl
        if (command == fileCommand) {
            // The order of these options is the case order read in okFileCommand: 0 delete, 1
            // rename, 2 and 3 move to fixed audio folders, 4 file details.
            String[] opts = {
                    "O'chirish",
                    "Ismni o'zgartirish",
                    "Ko'chirish a/mobile/audio/",
                    "Ko'chirish c/mobile/audio/",
                    "Xajm"
            };

            fileMenuList = new List("Fayl", List.IMPLICIT, opts, null);
            fileMenuList.addCommand(cancelCommand);
            fileMenuList.addCommand(okFileCommand);
            fileMenuList.setSelectCommand(okFileCommand);
            fileMenuList.setCommandListener(this);

            display.setCurrent(fileMenuList);

        }

        // cmd - Ok
        if (command == okFileCommand) {

            // media wraps the selected entry's full path; cases 2, 3 and 4 use it.
            MediaFile media = new MediaFile(currentPath + fileList.getString(fileList.getSelectedIndex()));

            switch (fileMenuList.getSelectedIndex()) {

                // Удаление
                case 0:
                    // This case only asks for confirmation; yesDeleteCommand does the delete, and
                    // fileList is the screen shown after the alert.
                    alert = new Alert("O'chmoqda", "O'chirish " + currentPath + fileList.getString(fileList.getSelectedIndex()) + "?", null, AlertType.WARNING);
                    alert.addCommand(yesDeleteCommand); // cmd - yesDeleteCommand = Xa
                    alert.addCommand(noDeleteCommand);  // cmd - noDeleteCommand = Yo'q
                    alert.setCommandListener(this);
                    display.setCurrent(alert, fileList);
                    break;

                // Переменовать
                case 1:
                    if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
                        // Rename starts from the current name, up to 255 characters; for a
                        // directory entry nothing is renamed and the list is shown again.
                        renameBox = new TextBox("Ismni o'zgartirish ", fileList.getString(fileList.getSelectedIndex()), 255, TextField.ANY);
                        renameBox.addCommand(cancelCommand);   // cmd - cancelCommand = Bekor qilish
                        renameBox.addCommand(okRenameCommand);   // cmd - okRenameCommand = Ok
                        renameBox.setCommandListener(this);
                        display.setCurrent(renameBox);
                    } else {
                        fileList.setCommandListener(this);
                        display.setCurrent(fileList);
                    }
                    break;

                // Перемещение в a
                case 2:
                    if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
                        // A move copies the file in chunkSize pieces and deletes the source only
                        // when copyTo reports success; the entry is then removed from the list. On
                        // failure the source stays and an alert is shown.
                        if (media.copyTo("/a/mobile/audio/" + fileList.getString(fileList.getSelectedIndex()), chunkSize)) {
                            media.delete();
                            updatePlaylist("", 2); // 2=delete = Удаления с плейлист
                        } else
                            showAlert("Davom etmadi", "Fayl /a/mobile/audio/ ga ko'chmadi", AlertType.INFO, fileList);
                    } else {
                        fileList.setCommandListener(this);
                        display.setCurrent(fileList);
                    }
                    break;

                // Перемещение в c
                case 3:
                    if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
                        if (media.copyTo("/c/mobile/audio/" + fileList.getString(fileList.getSelectedIndex()), chunkSize)) {
                            media.delete();
                            updatePlaylist("", 2); // 2=delete - Удаления с плейлист
                        } else
                            showAlert("Davom etmadi", "Fayl /c/mobile/audio/ ga ko'chmadi", AlertType.INFO, fileList);
                    } else {
                        fileList.setCommandListener(this);
                        display.setCurrent(fileList);
                    }
                    break;

                //  размер и битрейта
                case 4:
                    Mp3FrameHeader header = new Mp3FrameHeader();
                    header.parse(currentPath + fileList.getString(fileList.getSelectedIndex()));

                    form = new Form("Fayl xajmi");

                    StringItem bitrate = new StringItem("Bitreyt:  ", header.bitrate + " Кбит в сек.");
                    StringItem mpeg = new StringItem("Versiya MPEG:  ", header.getVersion());
                    StringItem layer = new StringItem("Versiya MPEG:  ", header.getLayer());
                    StringItem mode = new StringItem("Stereo usuli:  ", header.getChannelMode());
                    // Size is media.size() divided by 1000 with the remainder dropped, so
                    // 2,345,678 bytes show as 2345.
                    StringItem fileSize = new StringItem("Fayl xajmi:  ", (media.size() / 1000L) + " \u041ab");

                    form.append(bitrate);
                    form.append(mpeg);
                    form.append(layer);
                    form.append(mode);
                    form.append(fileSize);

                    form.addCommand(cancelCommand);
                    form.setCommandListener(this);
                    display.setCurrent(form);
                    break;
            }
        }

        // cmd - yesDeleteCommand = Xa
        if (command == yesDeleteCommand) {
            // The path is rebuilt from fileList, whose selection the confirmation alert left
            // unchanged; the entry is removed only when delete returns true.
            if (new MediaFile(
                    currentPath + fileList.getString(fileList.getSelectedIndex())
            ).delete()) {
                updatePlaylist("", 2); // 2=delete - Удаления с плейлист
                display.setCurrent(fileList);
            } else
                showAlert("Davom etmadi", "Fayl o'chmaydi!", AlertType.INFO, fileList);
        }

        // cmd - noDeleteCommand = Yo'q
        if (command == noDeleteCommand) {
            display.setCurrent(fileList);
        }

        // cmd - okRenameCommand = Ok
        if (command == okRenameCommand) {
            // The new name is joined to currentPath, so the file stays in the same directory; on
            // success the selected entry's text is replaced with it.
            if (new MediaFile(currentPath + fileList.getString(fileList.getSelectedIndex())).rename(currentPath + renameBox.getString())) {
                updatePlaylist(renameBox.getString(), 3); // 3=set - Переменовать 
                display.setCurrent(fileList);
            } else {
                showAlert("Davom etmadi", "Fayl nomini o'zgartirib bo'lmadi", AlertType.INFO, fileList);
            }
        }

        // cmd - Tegi
        if (command == tagCommand) {

            // The tag menu is offered only for files; for a directory entry this command does
            // nothing.
            if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {

                // Option order is the case order read in okTagCommand.
                String[] opts = {
                        "ID3v1 tegni sozlash",
                        "ID3v2 tegni sozlash",
                        "ID3v1 tegini o'chirish",
                        "ID3v2 tegini o'chirish",
                        "ID3v1 -> ID3v2",
                        "ID3v2 -> ID3v1",
                };

                tagList = new List("Tegi", List.IMPLICIT, opts, null);
                tagList.addCommand(cancelCommand);
                tagList.addCommand(okTagCommand);
                tagList.setSelectCommand(okTagCommand);
                tagList.setCommandListener(this);
                display.setCurrent(tagList);
            }
        }

        // cmd - okTagCommand = Ok
        if (command == okTagCommand) {

            // One helper per command: cases 0 and 1 read a tag into it to prefill the form, and
            // cases 4 and 5 read one tag version and write the other.
            Id3Helper idHelper = new Id3Helper();

            switch (tagList.getSelectedIndex()) {

                case 0:
                    form = new Form("ID3v1 tegni sozlash");
                    idHelper.readV1(currentPath + fileList.getString(fileList.getSelectedIndex()));

                    try {
                        // TextField's constructor throws when the initial text is longer than the
                        // maximum size, so an over-long tag value gives an empty field. ID3v1 text
                        // fields are 30 bytes, hence the limit of 30.
                        artistField = new TextField("Ijrochi", idHelper.artist, 30, TextField.ANY);
                    } catch (Exception e) {
                        artistField = new TextField("Ijrochi", "", 30, TextField.ANY);
                    }
                    try {
                        titleField = new TextField("Qo'shiq nomi", idHelper.title, 30, TextField.ANY);
                    } catch (Exception e) {
                        titleField = new TextField("Qo'shiq nomi", "", 30, TextField.ANY);
                    }
                    try {
                        albumField = new TextField("Albom", idHelper.album, 30, TextField.ANY);
                    } catch (Exception e) {
                        albumField = new TextField("Albom", "", 30, TextField.ANY);
                    }

                    form.append(artistField);
                    form.append(titleField);
                    form.append(albumField);

                    form.addCommand(cancelCommand);
                    form.addCommand(saveV1Command);              // cmd - saveV1Command
                    form.setCommandListener(this);
                    display.setCurrent(form);
                    break;

                case 1:
                    form = new Form("ID3v2 tegni sozlash");
                    idHelper.readV2(currentPath + fileList.getString(fileList.getSelectedIndex()));

                    try {
                        // ID3v2 frames have no 30-byte field limit, so these fields allow 255
                        // characters.
                        artistField = new TextField("Ijrochi", idHelper.artist, 255, TextField.ANY);
                    } catch (Exception e) {
                        artistField = new TextField("Ijrochi", "", 255, TextField.ANY);
                    }
                    try {
                        titleField = new TextField("Qo'shiq nomi", idHelper.title, 255, TextField.ANY);
                    } catch (Exception e) {
                        titleField = new TextField("Qo'shiq nomi", "", 255, TextField.ANY);
                    }
                    try {
                        albumField = new TextField("Albom", idHelper.album, 255, TextField.ANY);
                    } catch (Exception e) {
                        albumField = new TextField("Albom", "", 255, TextField.ANY);
                    }

                    form.append(artistField);
                    form.append(titleField);
                    form.append(albumField);

                    form.addCommand(cancelCommand);
                    form.addCommand(saveV2Command);              // cmd - saveV2Command = Saqlash
                    form.setCommandListener(this);
                    display.setCurrent(form);
                    break;

                // Удаления тег v1
                case 2:
                    // removeTag gets 0, 128 and chunkSize; 128 bytes is the size of an ID3v1 tag,
                    // which sits at the end of the file.
                    if (Id3Helper.hasV1Tag(currentPath + fileList.getString(fileList.getSelectedIndex()))) {
                        Id3Helper.removeTag(currentPath +
                                fileList.getString(fileList.getSelectedIndex()), 0, 128, chunkSize);
                        // The result is the file named path plus "x"; the original is deleted
                        // first so its name is free, then that file is renamed to it.
                        new MediaFile(currentPath +
                                fileList.getString(fileList.getSelectedIndex())).delete();

                        new MediaFile(currentPath +
                                fileList.getString(fileList.getSelectedIndex()) + "x").rename(currentPath +
                                fileList.getString(fileList.getSelectedIndex()));

                        showAlert("Tugadi", "ID3v1 tegi o'chdi!", AlertType.INFO, fileList);
                    } else {
                        showAlert("Bekor qilindi", "ID3v1 tegi yo'q", AlertType.INFO, fileList);
                    }
                    break;

                // Удаление тег v2
                case 3:
                    // The size is fetched before the hasV2Tag check and passed as both the second
                    // and third arguments of removeTag.
                    int v2TagSize = Id3Helper.getV2TagSize(currentPath + fileList.getString(fileList.getSelectedIndex()));

                    if (Id3Helper.hasV2Tag(currentPath + fileList.getString(fileList.getSelectedIndex()))) {
                        Id3Helper.removeTag(
                                currentPath + fileList.getString(fileList.getSelectedIndex()), v2TagSize, v2TagSize, chunkSize
                        );

                        new MediaFile(currentPath +
                                fileList.getString(fileList.getSelectedIndex())).delete();

                        new MediaFile(currentPath +
                                fileList.getString(fileList.getSelectedIndex()) + "x").rename(currentPath +
                                fileList.getString(fileList.getSelectedIndex()));

                        showAlert("Tugadi", "ID3v2 tegi o'chdi!", AlertType.INFO, fileList);
                    } else {
                        showAlert("Bekor qilindi", "ID3v2 tegi yo'q", AlertType.INFO, fileList);
                    }
                    break;

                // V1 -> V2
                case 4:
                    // V1 values are read into the helper's fields and written as a V2 tag, then
                    // the same delete-and-rename step puts the result in place.
                    idHelper.readV1(currentPath + fileList.getString(fileList.getSelectedIndex()));
                    idHelper.writeV2(currentPath + fileList.getString(fileList.getSelectedIndex()), chunkSize);


                    new MediaFile(currentPath +
                            fileList.getString(fileList.getSelectedIndex())).delete();

                    new MediaFile(currentPath +
                            fileList.getString(fileList.getSelectedIndex()) + "x").rename(currentPath +
                            fileList.getString(fileList.getSelectedIndex()));

                    showAlert("Tugadi", "Tegi sinxronizatsiyasi  ", AlertType.INFO, fileList);
                    break;

                // V2 -> V1
                case 5:
                    idHelper.readV2(currentPath + fileList.getString(fileList.getSelectedIndex()));
                    idHelper.writeV1(currentPath + fileList.getString(fileList.getSelectedIndex()), chunkSize);


                    new MediaFile(currentPath +
                            fileList.getString(fileList.getSelectedIndex())).delete();

                    new MediaFile(currentPath +
                            fileList.getString(fileList.getSelectedIndex()) + "x").rename(currentPath + fileList.getString(fileList.getSelectedIndex()));

                    showAlert("Tugadi", "Tegi sinxronizatsiyasi  ", AlertType.INFO, fileList);
                    break;
            }
            // Runs after every case, including those that only open a form.
            System.gc();
        }

        // cmd - saveV1Command v1 = Saqlash
        if (command == saveV1Command) {
            Id3Helper idHelper = new Id3Helper();
            idHelper.artist = artistField.getString();
            idHelper.title = titleField.getString();
            idHelper.album = albumField.getString();
            // The form's current texts replace whatever the helper held; the written file is then
            // swapped in with the same delete-and-rename step.
            idHelper.writeV1(currentPath + fileList.getString(fileList.getSelectedIndex()), chunkSize);
            System.gc();

            // Обновляем файл
            new MediaFile(currentPath +
                    fileList.getString(fileList.getSelectedIndex())).delete();

            new MediaFile(currentPath +
                    fileList.getString(fileList.getSelectedIndex()) + "x").rename(currentPath +
                    fileList.getString(fileList.getSelectedIndex()));

            showAlert("Tugadi", "Теги ID3v1 отредактированы!", AlertType.INFO, fileList);
        }

        // cmd - saveV2Command = Saqlash
        if (command == saveV2Command) {
            Id3Helper idHelper = new Id3Helper();
            idHelper.artist = artistField.getString();
            idHelper.title = titleField.getString();
            idHelper.album = albumField.getString();
            // Same sequence as saveV1Command, writing an ID3v2 tag instead.
            idHelper.writeV2(currentPath + fileList.getString(fileList.getSelectedIndex()), chunkSize);

            System.gc();

            // Обновляем файл
            new MediaFile(currentPath +
                    fileList.getString(fileList.getSelectedIndex())).delete();

            new MediaFile(currentPath +
                    fileList.getString(fileList.getSelectedIndex()) + "x").rename(currentPath +
                    fileList.getString(fileList.getSelectedIndex()));

            showAlert("Tugadi", "Теги ID3v2 отредактированы!", AlertType.INFO, fileList);
        }

        // cmd - Sozlash
        if (command == settingsCommand) {
            form = new Form("Sozlash ");

            // Nine digits at most, matching the nine-byte record read in startApp.
            bufferSizeField = new TextField("Qismlarga bo'lib kesish, bayt", "" + chunkSize, 9, TextField.NUMERIC);

            String[] opts = {
                    "Motorola",
                    "Samsung",
                    "SonyEricsson & other",
                    "Siemens"
            };

            // The positions of the four choices are the values stored in phoneModel[0].
            phoneModelGroup = new ChoiceGroup("Telefon modeli", Choice.EXCLUSIVE, opts, null);
            phoneModelGroup.setSelectedIndex(phoneModel[0], true);

            form.append(phoneModelGroup);
            form.append(bufferSizeField);

            form.addCommand(cancelCommand);
            form.addCommand(saveSettingsCommand);
            form.setCommandListener(this);
            display.setCurrent(form);
        }

        // cmd - saveSettingsCommand - Saqlash
        if (command == saveSettingsCommand) {
            // chunkSize takes effect at once; the same text is then saved.
            chunkSize = Integer.parseInt(bufferSizeField.getString());

            // Left-padded with zeros to nine characters so startApp can parse a full nine-byte
            // record: "65536" is stored as "000065536".
            String paddedSize = bufferSizeField.getString();
            while (paddedSize.length() < 9) paddedSize = "0" + paddedSize;

            byte[] b = paddedSize.getBytes();
            phoneModel[0] = (byte) phoneModelGroup.getSelectedIndex();

            System.out.println("model " + phoneModel[0]);

            try {
                // The store is deleted and recreated so the two addRecord calls below get record
                // IDs 1 and 2, the IDs startApp reads; a missing store only logs the exception.
                RecordStore.deleteRecordStore("Mp3 usta");
            } catch (Exception e) {
                System.out.println("" + e);
            }

            try {

                recordStore = RecordStore.openRecordStore("Mp3 usta", true);
            } catch (Exception e) {
                System.out.println("" + e);
            }

            try {
                // Order matters: chunk size first as record 1, phone model second as record 2.
                recordStore.addRecord(b, 0, b.length);
                recordStore.addRecord(phoneModel, 0, phoneModel.length);
                recordStore.closeRecordStore();


                showAlert("Tugadi", "Saqlash sozlanmasi", AlertType.INFO, fileList);
            } catch (Exception e) {
                System.out.println("" + e);
            }

        }

        // cmd - aboutCommand	= Dastur haqida
        if (command == aboutCommand) {
            System.gc();
            form = new Form("Dastur haqida");

            StringItem info = new StringItem("MP3 Tools v2.0 ", "Bu dastur qoshiqni kesadi,ulaydi va tegni o'zgartiradi! \n\nSayt: mp3tools.example");
            StringItem translator = new StringItem("Tarjimon: ", "Aziz Karimov");

            // Memory totals are shown in kilobytes, divided by 1024.
            StringItem memory = new StringItem("Barcha xotira: ", (Runtime.getRuntime().totalMemory() / 1024L) + " \u041ab");
            StringItem freememory = new StringItem("Bo'sh xotira: ", (Runtime.getRuntime().freeMemory() / 1024L) + " \u041ab");

            form.append(info);
            form.append(translator);
            form.append(memory);
            form.append(freememory);

            form.addCommand(cancelCommand);
            form.setCommandListener(this);
            display.setCurrent(form);
        }

        // cmd - mergeListCommand = Ulash ro'yhati
        if (command == mergeListCommand) {
            mergeList.setCommandListener(this);
            display.setCurrent(mergeList);

        }

        // cmd - addToMergeCommand = Ulash ro'yhatiga qo'shish
        if (command == addToMergeCommand) {
            if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
                // mergeList stores full paths, so it can collect files from different folders. The
                // list is created once and keeps its entries across directory changes.
                mergeList.append(currentPath + fileList.getString(fileList.getSelectedIndex()), null);

            }

        }

        // cmd - removeFromMergeCommand = Ro'yhatdan o'chirish
        if (command == removeFromMergeCommand) {
            // Guarded because an empty list reports -1 as its selected index.
            if (mergeList.getSelectedIndex() >= 0)
                mergeList.delete(mergeList.getSelectedIndex());
        }

        // cmd - clearMergeCommand = Ro'yhatni tozalash
        if (command == clearMergeCommand) {
            mergeList.deleteAll();
        }

        // cmd - mergeCommand = Ulash mergeList
        if (command == mergeCommand) {
            // Files are passed in the list's order, which is the order they were added.
            String files[] = new String[mergeList.size()];

            for (int i = 0; i < mergeList.size(); i++)
                files[i] = mergeList.getString(i);

            // The output goes to a fixed name in the current directory; on success flag 1 adds it
            // to fileList unless it is already shown.
            if (FileMerger.mergeFiles(currentPath + "mp3tools.example.mp3", files, chunkSize)) {
                updatePlaylist("mp3tools.example.mp3", 1); // 1=append - Добавления в плейлист

                showAlert("Tugadi", "Faylni ulash " + currentPath + "mp3tools.example.mp3", AlertType.INFO, fileList);
            } else
                showAlert("Davom etmadi", "Faylni ulash " + currentPath + "mp3tools.example.mp3", AlertType.INFO, fileList);
        }

    }

}
