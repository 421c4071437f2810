/*
 * Checks the sort end to end by drawing PNG scans into the sample folder, running a new Scanner,
 * and asserting where copies land under Qr, in a folder named after the code in upper case. Before
 * each test, remember lists every path under the top folder, and afterwards removeAdded deletes
 * each path not in that list, so whatever a test or the sort adds is removed while files that were
 * already there stay.
 */
package com.mimelia.eSignPrinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the sort on its real folder with scans drawn here, and removes what it added there.
 */
public class ScannerTest {

    private File folder = new File("/Applications/eSignPrinter/SampleQRimages");
    private Path top = Path.of("/Applications");
    private List<Path> before;

    @Before
    public void remember() throws Exception {
        // With no top folder yet, the list is empty, so afterwards everything under it is removed,
        // including the top folder itself, which mkdirs creates.
        before = Files.exists(top) ? walk() : List.of();
        folder.mkdirs();
    }

    @After
    public void removeAdded() throws Exception {
        for (Path path : walk()) {
            // A path that existed before is kept even if the test changed its content.
            if (!before.contains(path)) {
                Files.delete(path);
            }
        }
    }

    private List<Path> walk() throws Exception {
        try (Stream<Path> paths = Files.walk(top)) {
            // A path sorts after its parent, so reverse order puts children first and each folder
            // is already empty when Files.delete reaches it.
            return paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        }
    }

    /**
     * Draws a white page with the code, if any, in its bottom-right corner.
     */
    private void scan(String name, int width, int height, String code) throws Exception {
        BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        if (code != null) {
            // The 300x300 code is placed 340 px from the right and bottom edges, so on a 1000x800
            // page it covers x 660 to 960 and y 460 to 760.
            g.drawImage(MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300)), width - 340, height - 340, null);
        }
        g.dispose();
        ImageIO.write(page, "png", new File(folder, name));
    }

    private File sorted(String code, String name) {
        return new File(new File(new File(folder, "Qr"), code), name);
    }

    @Test
    public void sortsEachScanIntoTheFolderOfItsCode() throws Exception {
        scan("contract.png", 1000, 800, "ID=abc");
        scan("other.png", 800, 1000, "Contract-42");

        new Scanner();

        // Equal bytes show that the copy is unchanged, and the test expects "ID=abc" to be filed
        // under "ABC", without the prefix and in upper case.
        assertArrayEquals(Files.readAllBytes(new File(folder, "contract.png").toPath()), Files.readAllBytes(sorted("ABC", "contract.png").toPath()));
        // A code without the "ID=" prefix keeps its whole text, upper-cased.
        assertTrue(sorted("CONTRACT-42", "other.png").isFile());
    }

    @Test
    public void leavesAloneWhatItMustNotSort() throws Exception {
        scan("skip.png", 1000, 800, "skip");
        scan("small.png", 500, 900, "Small");
        scan("blank.png", 1000, 800, null);
        scan(".hidden.png", 1000, 800, "Hidden");
        scan("escape.png", 1000, 800, "../X");
        scan("good.png", 1000, 800, "Good");

        new Scanner();

        // Only the last scan may be sorted: the code "skip", the 500-wide page, the page without a
        // code, the dot-named file and the code that climbs out are all expected to leave nothing
        // under Qr.
        assertArrayEquals(new String[] {"GOOD"}, new File(folder, "Qr").list());
        // Qr/../X would resolve to this folder, so no X may appear next to Qr.
        assertFalse(new File(folder, "X").exists());
    }
}
