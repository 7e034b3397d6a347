/*
 * Builds a plain-text editor window: an 800x600 text area under a menu bar whose items are wired
 * to anonymous listeners in the constructor. On open, text flows from a file chooser into the
 * area, and on save it flows back out through FileWriter. last_f is the state that links them:
 * open and save-as set it, and plain save reads it. An UndoManager watches the area's document so
 * the undo item can step edits back. Page settings live in one attribute set that the page dialog
 * fills and printing reads.
 */
package org.cyretra.notatniczek;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.Scanner;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;

class Notatniczek extends JFrame {
	private JTextArea notepad;
	private JMenu menu;
    private JMenuBar mb;
    /**
     * Absolute path of the file last opened or chosen in save-as; while it is null, plain save
     * falls back to the save-as dialog.
     */
    public String last_f = null;
    /**
     * Page setup kept for the window's life, so each print uses whatever the page dialog last
     * stored here.
     */
    private PrintRequestAttributeSet strona = new HashPrintRequestAttributeSet();

    /**
     * Asks for a target file and writes the whole text there; cancelling the chooser changes
     * nothing. The chosen path is stored in last_f so later plain saves write to it without
     * asking.
     */
    private void zapisz_jako(){
        final JFileChooser fc = new JFileChooser(new File("."));
        int return_value = fc.showSaveDialog(null);

        if (return_value == JFileChooser.APPROVE_OPTION){
            try{
                last_f = fc.getSelectedFile().getAbsolutePath();
                FileWriter f = new FileWriter(fc.getSelectedFile());
                // Closing the writer flushes it; without the close the text could stay buffered
                // and never reach the file.
                try (f) {
                    f.write(this.notepad.getText());
                }
            }
            catch (Exception erooor){
                System.out.println(":(");
                JOptionPane.showMessageDialog(null, "nie udało się zapisać pliku: " + erooor.getMessage(), "błąd", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Builds a menu item and, unless c is the zero char, binds c with modifier mask i as its
     * shortcut. The char widens to an int key code, and uppercase letters equal the VK_ letter
     * codes, so ('S', ctrl | shift) gives Ctrl+Shift+S.
     */
    public JMenuItem ji(String name, char c, int i){
        JMenuItem k = new JMenuItem(name);
        if (c != 0)
            k.setAccelerator(KeyStroke.getKeyStroke(c, i));
        return k;
    }

    /**
     * Opens u in the default browser only when the desktop supports browsing; otherwise nothing
     * happens, and a bad URI or a browse failure only prints to stdout.
     */
    public void url(String u) {
        try {
            if (Desktop.isDesktopSupported() &&
                    Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(u));
            }
        } catch (Exception _e) {
            System.out.println(":(");
        }
    }

	public Notatniczek() {
		notepad = new JTextArea(5, 5);
		menu = new JMenu();

		// Creating a menu bar to display the Menu
		mb
			= new JMenuBar();

		// One undo manager per window receives every undoable edit to the document, including the
		// remove and insert that setText makes on open.
		UndoManager und = new UndoManager();
		notepad.getDocument().addUndoableEditListener(und);

		// Plain bitmasks, so ctrl | shift asks for both modifiers at once.
		int ctrl = InputEvent.CTRL_MASK;
		int shift = InputEvent.SHIFT_MASK;

		JMenu p = new JMenu("Plik");
        // add returns the item it was given, so these locals keep references for wiring the
        // listeners below.
        JMenuItem otwórz = p.add(ji("Otwórz", 'O', ctrl));
        JMenuItem zapisz = p.add(ji("Zapisz", 'S', ctrl));
        JMenuItem zapisz_jako = p.add(ji("Zapisz Jako", 'S', ctrl | shift));
        JMenuItem nowe_okno = p.add(ji("Nowe Okno", 'N', ctrl));
        p.add(new JSeparator());
        JMenuItem ustawienia = p.add(new JMenuItem("Ustawienia strony"));
        JMenuItem drukuj = p.add(ji("Drukuj", 'P', ctrl));
        p.add(new JSeparator());
        JMenuItem wyjd = p.add(ji("Wyjdź", 'Q', ctrl));
        JMenu e = new JMenu("Edytuj");
        JMenuItem cofnij = e.add(ji("Cofnij", 'Z', ctrl));
        e.add(new JSeparator());
        JMenuItem wytnij = e.add(ji("Wytnij", 'X', ctrl));
        JMenuItem kopiuj = e.add(ji("Kopiuj", 'C', ctrl));
        JMenuItem wklej = e.add(ji("Wklej", 'V', ctrl));
        JMenuItem usun = e.add(new JMenuItem("Usuń"));
        JMenu pomoc = new JMenu("Pomoc");
        JMenuItem wyswietl_pomoc = pomoc.add(ji("Wyświetl pomoc", 'H', ctrl));
        // (char)0 makes ji skip the accelerator, leaving the item without a shortcut.
        JMenuItem wyslij_opinie = pomoc.add(ji("Wyślij opinię", (char)0, 0));
        JMenuItem oaut = pomoc.add(ji("O autorze", (char)0, 0));
		mb.add(p);
        mb.add(e);
        mb.add(pomoc);
		this.setJMenuBar(mb);
        // With a null layout, the area's place and size come only from setBounds below, and pack()
        // takes the frame size from setPreferredSize.
        this.setLayout(null);
        this.setResizable(false);
        add(notepad);
        notepad.setBounds(0, 0, 800, 600);
        this.setPreferredSize(new Dimension(800, 600));

        wyslij_opinie.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // No support check here, so an unsupported desktop or a mail failure ends in
                    // the catch and only prints a stack trace.
                    Desktop.getDesktop().mail(new URI("mailto:autor@notatniczek.example"));
                } catch (Exception _e) {
                    _e.printStackTrace();
                }
            }
        });

        oaut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each click builds a new about window; DISPOSE_ON_CLOSE closes only that one and
                // leaves the editor running.
                JFrame oa = new OAutorze();
                oa.pack();
                oa.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                oa.setVisible(true);
                oa.setResizable(false);
            }
        });

        wyswietl_pomoc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The link opens only on YES; NO or closing the dialog does nothing.
                if (JOptionPane.showConfirmDialog(null, "pakiet pomocy 'pomoc.hlp' nie znaleziony. czy pobrać go z internetu?", "pakiet pomocy", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
                    url("https://pub.notatniczek.example/rr.mp4");
                }
            }
        });

		usun.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    // Replacing the selection with empty text deletes it; with no selection
                    // nothing changes.
                    notepad.replaceSelection("");
				}
			});
		cofnij.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    // The canUndo guard keeps undo from throwing when there is no edit left to
                    // undo.
                    if (und.canUndo()) {
                        und.undo();
                    }
				}
			});
		wytnij.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    notepad.cut();
				}
			});
		wklej.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    notepad.paste();
				}
			});
        kopiuj.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    notepad.copy();
                }
            });
        wyjd.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Confirmation is asked only when there is text. Any answer other than NO,
                    // including closing the dialog (which returns CLOSED_OPTION), goes on to
                    // dispose.
                    if (notepad.getText().length() > 0){
                        if (JOptionPane.showConfirmDialog(null, "serio wyjść?", "serio wyjść?", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
                            return;
                    }
                    // dispose closes only this window; the frame's close button instead runs
                    // EXIT_ON_CLOSE.
                    Notatniczek.this.dispose();
                }
            });
        ustawienia.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // This overload edits strona in place and its return value is ignored; if the
                    // user cancels, the attributes stay as they were.
                    PrinterJob.getPrinterJob().pageDialog(strona);
                }
            });
        drukuj.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    try {
                        // Null header and footer print none, and the first true shows the print
                        // dialog. The null service means the default one, strona supplies the page
                        // setup, and the last true prints interactively with a status dialog.
                        notepad.print(null, null, true, null, strona, true);
                    } catch (Exception p){
                        System.out.println("ojej ojej: " + p.getMessage());
                    }
                }
            });
        nowe_okno.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // This calls this package's Main.main, so the new window has its own text,
                    // undo history and last_f. It also uses EXIT_ON_CLOSE, so closing it through
                    // its frame ends every window.
                    Main.main(new String[0]);
                }
            });
        zapisz.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // With no remembered path, saving is the same as save-as.
                if (last_f == null)
                    /* to jest po prostu zapisz_jako, lol */
                    zapisz_jako();
                else {
                    // Overwrites the file at last_f with the whole text; try-with-resources closes
                    // and flushes the writer even when write throws.
                    try (FileWriter f = new FileWriter(last_f)) {
                        f.write(Notatniczek.this.notepad.getText());
                    }
                    catch (Exception o){
                        System.out.println(":(");
                        JOptionPane.showMessageDialog(null, "nie udało się zapisać pliku: " + o.getMessage(), "błąd", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        zapisz_jako.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                zapisz_jako();
            }
        });
        otwórz.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    // The chooser starts in the working directory, as save-as does.
                    final JFileChooser fc = new JFileChooser(new File("."));
                    int return_value = fc.showOpenDialog(null);

                    if (return_value == JFileChooser.APPROVE_OPTION) {
                        File file = fc.getSelectedFile();
                        Scanner s = null;
                        try {
                            // Only opening the file can fail here; errors during reading surface
                            // later through ioException().
                            s = new Scanner(file);
                        } catch (Exception _e){
                            System.out.println("upsi");
                            JOptionPane.showMessageDialog(null, "nie udało się otworzyć pliku: " + _e.getMessage(), "błąd", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        String tmp = "";
                        while (s.hasNextLine()){
                            // Each line gets \n appended after the Scanner strips its terminator,
                            // so "a\r\nb" loads as "a\nb\n": endings become \n and a missing final
                            // newline is added.
                            tmp += s.nextLine() + "\n";
                        }
                        // A read error, or a byte the charset can't decode, ends hasNextLine() early:
                        // the old text stays rather than a cut-off one.
                        if (s.ioException() != null) {
                            s.close();
                            System.out.println("upsi");
                            JOptionPane.showMessageDialog(null, "nie udało się odczytać pliku", "błąd", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // The text is replaced only after a complete read, and last_f then points
                        // at this file so Save writes back to it.
                        notepad.setText(tmp);
                        last_f = file.getAbsolutePath();
                        s.close();
                    }
                }
            });
	}
}
