/*
 * Exercises the editor end to end: each test starts the app through Main.main, finds its window
 * and text area, then works menu items and the modal dialogs they open from the test thread. Menu
 * clicks are queued on the event thread, so the test thread keeps running while a dialog blocks,
 * and helpers poll every showing non-editor window for the chooser, option pane or button to
 * answer. Printing and browsing are checked from outside, by polling for a new PDF and for the
 * file named by ADRESY. Any exception escaping a thread is stored and fails the test in teardown.
 */
package org.cyretra.notatniczek;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Drives the real editor window under Xvfb, as a user would through its menus and dialogs. */
@Timeout(120)
class NotatniczekTest {
    /**
     * Written by the default handler and read and cleared in zamknij, so an error raised while a
     * dialog runs still fails the test that caused it.
     */
    static Throwable blad;
    static {
        // Applies to every thread without a handler of its own, so a failure off the test thread
        // is recorded instead of lost.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> blad = e);
    }

    @TempDir
    Path dir;
    Notatniczek okno;
    JTextArea tekst;

    @BeforeEach
    void start() {
        Main.main(new String[0]);
        // get(0) throws if no editor window is showing when this runs.
        okno = (Notatniczek) okna(Notatniczek.class::isInstance).get(0);
        tekst = (JTextArea) znajdz(okno, JTextArea.class::isInstance);
    }

    @AfterEach
    void zamknij() {
        // Disposes every window, extra editors and leftover dialogs included, before the error
        // check, so a failed assertion leaves no windows behind.
        for (Window w : Window.getWindows())
            w.dispose();
        // Cleared before asserting, so one test's error is reported once and does not carry into
        // the next test.
        Throwable b = blad;
        blad = null;
        assertNull(b);
    }

    static List<Window> okna(Predicate<Component> p) {
        // getWindows can still list disposed or hidden windows, so isShowing filters them out.
        return Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && p.test(w)).toList();
    }

    static Component znajdz(Component c, Predicate<Component> p) {
        // Pre-order depth-first search: the component is tested before its children, and null
        // comes back when nothing in the subtree matches.
        if (p.test(c))
            return c;
        for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            Component z = znajdz(k, p);
            if (z != null)
                return z;
        }
        return null;
    }

    /** Waits for a component in a newly shown window: a dialog's pane, chooser or button. */
    static Component czekaj(Predicate<Component> p) throws Exception {
        // Up to 500 rounds of 20 ms, about ten seconds, before failing.
        for (int i = 0; i < 500; i++) {
            // Editor windows are skipped so the search lands on a dialog rather than on a button
            // or text area of the editor itself.
            for (Window w : okna(w -> !(w instanceof Notatniczek))) {
                Component z = znajdz(w, p);
                if (z != null)
                    return z;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nie pokazano");
    }

    static void naEdt(Runnable r) throws Exception {
        // Blocks until r has run on the event thread; calling it from the event thread itself
        // throws.
        SwingUtilities.invokeAndWait(r);
        // What the menu item started goes on once the dialog closes: wait for it too.
        SwingUtilities.invokeAndWait(() -> {});
    }

    void klik(String nazwa) throws Exception {
        JMenuBar mb = okno.getJMenuBar();
        // An item with the given text is clicked later on the event thread, so a modal dialog it
        // opens blocks only that thread; a name that matches nothing clicks nothing.
        for (int i = 0; i < mb.getMenuCount(); i++)
            for (Component c : mb.getMenu(i).getMenuComponents())
                if (c instanceof JMenuItem && nazwa.equals(((JMenuItem) c).getText()))
                    SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
        // A modal dialog's nested event loop still runs queued tasks, so this returns while the
        // dialog is up and the test can answer it.
        naEdt(() -> {});
    }

    static void wybierz(File f) throws Exception {
        // A null f cancels the chooser; otherwise the file is selected and approved, which closes
        // the dialog.
        JFileChooser fc = (JFileChooser) czekaj(JFileChooser.class::isInstance);
        naEdt(() -> {
            if (f == null)
                fc.cancelSelection();
            else {
                fc.setSelectedFile(f);
                fc.approveSelection();
            }
        });
    }

    static void odpowiedz(int odpowiedz) throws Exception {
        JOptionPane op = (JOptionPane) czekaj(JOptionPane.class::isInstance);
        naEdt(() -> op.setValue(odpowiedz));
    }

    static void kliknij(String napis) throws Exception {
        AbstractButton b = (AbstractButton) czekaj(k -> k instanceof AbstractButton && napis.equals(((AbstractButton) k).getText()));
        naEdt(b::doClick);
    }

    static String uruchom(String... polecenie) throws Exception {
        Process p = new ProcessBuilder(polecenie).start();
        // All output is read before waitFor, so a full pipe can't block the process; a nonzero
        // exit gives null.
        String out = new String(p.getInputStream().readAllBytes());
        return p.waitFor() == 0 ? out : null;
    }

    /** Drukuj on the default printer (cups-pdf); returns what pdfinfo and pdftotext read of the PDF that arrives. */
    String drukuj() throws Exception {
        // The listing taken before printing lets only files that appear afterwards count.
        Path pdfy = Path.of(System.getProperty("user.home"), "PDF");
        Files.createDirectories(pdfy);
        List<Path> przed = Files.list(pdfy).toList();
        klik("Drukuj");
        kliknij("Print");
        // Up to 600 rounds of 100 ms; a PDF that pdfinfo rejects gives null and is tried again
        // next round.
        for (int i = 0; i < 600; i++, Thread.sleep(100))
            for (Path pdf : Files.list(pdfy).filter(f -> !przed.contains(f)).toList()) {
                String info = uruchom("pdfinfo", pdf.toString());
                if (info != null)
                    return info + uruchom("pdftotext", pdf.toString(), "-");
            }
        throw new AssertionError("brak PDF");
    }

    @Test
    void startPokazujeOknoZMenu() {
        JMenuBar mb = okno.getJMenuBar();
        assertEquals(List.of("Plik", "Edytuj", "Pomoc"),
                List.of(mb.getMenu(0).getText(), mb.getMenu(1).getText(), mb.getMenu(2).getText()));
    }

    @Test
    void otworzWczytujeLinieCofnijWracaZapiszPiszeDoTegoPliku() throws Exception {
        // Input has CRLF endings and no final newline, yet the area must show LF endings and a
        // trailing newline.
        Path a = Files.writeString(dir.resolve("a.txt"), "pierwsza\r\ndruga");
        klik("Otwórz");
        wybierz(a.toFile());
        assertEquals("pierwsza\ndruga\n", tekst.getText());
        // One Cofnij right after opening must give back the empty text.
        klik("Cofnij");
        assertEquals("", tekst.getText());
        tekst.setText("zmiana");
        klik("Zapisz");
        // No chooser is answered here, so Zapisz writes to the opened file.
        assertEquals("zmiana", Files.readString(a));
        // A file that isn't there, or holds a byte the charset can't decode: a message, the text stays.
        for (Path zly : List.of(dir.resolve("brak.txt"), Files.write(dir.resolve("zly.txt"), new byte[] {'x', '\n', (byte) 0xff}))) {
            klik("Otwórz");
            wybierz(zly.toFile());
            // Each failure shows one message dialog, dismissed before the area is checked.
            odpowiedz(JOptionPane.OK_OPTION);
            assertEquals("zmiana", tekst.getText());
        }
        tekst.setText("dalej");
        klik("Zapisz");
        // A failed open keeps the remembered path: Zapisz still writes to a.txt.
        assertEquals("dalej", Files.readString(a));
    }

    @Test
    void zapiszBezSciezkiPytaOPlik() throws Exception {
        File a = dir.resolve("a.txt").toFile();
        tekst.setText("raz");
        klik("Zapisz");
        // Cancelling writes nothing, and the next Zapisz asks again.
        wybierz(null);
        assertFalse(a.exists());
        klik("Zapisz");
        wybierz(a);
        assertEquals("raz", Files.readString(a.toPath()));
    }

    @Test
    void zapiszJakoPiszeIZapamietujeSciezke() throws Exception {
        File b = dir.resolve("b.txt").toFile();
        tekst.setText("raz");
        klik("Zapisz Jako");
        wybierz(b);
        assertEquals("raz", Files.readString(b.toPath()));
        tekst.setText("dwa");
        klik("Zapisz");
        assertEquals("dwa", Files.readString(b.toPath()));
        // A folder that isn't there: both Zapisz Jako and then Zapisz tell the user.
        klik("Zapisz Jako");
        wybierz(dir.resolve("brak/c.txt").toFile());
        odpowiedz(JOptionPane.OK_OPTION);
        // No chooser is answered, so Zapisz reuses the path in the missing folder and fails again.
        klik("Zapisz");
        odpowiedz(JOptionPane.OK_OPTION);
    }

    @Test
    void noweOknoOtwieraDrugieOkno() throws Exception {
        klik("Nowe Okno");
        assertEquals(2, okna(Notatniczek.class::isInstance).size());
    }

    @Test
    void ustawieniaStronyDzialajaNaWydruk() throws Exception {
        tekst.setText("poziomo");
        klik("Ustawienia strony");
        kliknij("Landscape");
        kliknij("OK");
        // (?s) lets .* span lines of pdfinfo's output, where the page rotation appears.
        assertTrue(drukuj().matches("(?s).*rot: +90.*"));
    }

    @Test
    void drukujDrukujeTekst() throws Exception {
        tekst.setText("Notatniczek drukuje");
        assertTrue(drukuj().contains("Notatniczek drukuje"));
    }

    @Test
    void wyjdzPytaTylkoGdyJestTekst() throws Exception {
        tekst.setText("coś");
        klik("Wyjdź");
        odpowiedz(JOptionPane.NO_OPTION);
        assertTrue(okno.isShowing());
        klik("Wyjdź");
        odpowiedz(JOptionPane.YES_OPTION);
        assertFalse(okno.isShowing());
        // A fresh editor with an empty area closes on Wyjdź without any dialog to answer.
        start();
        klik("Wyjdź");
        assertFalse(okno.isShowing());
    }

    @Test
    void cofnijCofaPisanie() throws Exception {
        klik("Cofnij");
        // The first Cofnij runs with nothing to undo and must not throw, or teardown fails the
        // test.
        tekst.replaceSelection("abc");
        klik("Cofnij");
        assertEquals("", tekst.getText());
    }

    @Test
    void wytnijKopiujWklej() throws Exception {
        tekst.setText("abcdef");
        tekst.select(0, 3);
        klik("Kopiuj");
        assertEquals("abc", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        tekst.select(3, 6);
        klik("Wytnij");
        tekst.setCaretPosition(0);
        klik("Wklej");
        // Trace: Kopiuj puts abc on the clipboard, Wytnij replaces it with def and leaves abc, so
        // pasting at 0 gives defabc.
        assertEquals("defabc", tekst.getText());
    }

    @Test
    void usunUsuwaZaznaczenie() throws Exception {
        tekst.setText("abcdef");
        tekst.select(1, 4);
        klik("Usuń");
        // select(1, 4) covers bcd, leaving aef.
        assertEquals("aef", tekst.getText());
    }

    /** Where the stand-in browser in stubs/ records the addresses it is handed. */
    static final Path ADRESY = Path.of(System.getenv("ADRESY"));

    static List<String> adresy() throws Exception {
        // Waits up to 300 rounds of 100 ms; if the file never appears, readAllLines throws.
        for (int i = 0; i < 300 && !Files.exists(ADRESY); i++)
            Thread.sleep(100);
        return Files.readAllLines(ADRESY);
    }

    @Test
    void wyswietlPomocOtwieraAdresTylkoNaTak() throws Exception {
        // Deleted first so only this test's addresses are read; after NO nothing may be recorded,
        // so exactly one line is expected.
        Files.deleteIfExists(ADRESY);
        klik("Wyświetl pomoc");
        odpowiedz(JOptionPane.NO_OPTION);
        klik("Wyświetl pomoc");
        odpowiedz(JOptionPane.YES_OPTION);
        assertEquals(List.of("https://pub.notatniczek.example/rr.mp4"), adresy());
    }

    @Test
    void wyslijOpinieOtwieraPoczte() throws Exception {
        Files.deleteIfExists(ADRESY);
        klik("Wyślij opinię");
        assertEquals(List.of("mailto:autor@notatniczek.example"), adresy());
    }

    @Test
    void oAutorzePokazujeTekstIOkZamyka() throws Exception {
        klik("O autorze");
        Window oa = okna(OAutorze.class::isInstance).get(0);
        assertTrue(((JTextArea) znajdz(oa, JTextArea.class::isInstance)).getText().startsWith("Jan Kowalski"));
        // Matched exactly, so the lowercase text matters.
        kliknij("ok");
        assertFalse(oa.isShowing());
    }

    @Test
    void helloWDomyslnymPakiecie() throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Runs a separate JVM on the compiled classes with the class Main in the default package;
        // the relative path assumes the project root as working directory, and a failed run gives
        // null.
        assertEquals("Hello, World!\n", uruchom(java, "-cp", "target/classes", "Main"));
    }
}
