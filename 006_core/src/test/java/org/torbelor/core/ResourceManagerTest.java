/*
 * Checks image loading: every standard resource loads, names map to paths under resource/, and
 * cached lookups return the same instance. It also checks that images are scaled by width with
 * their aspect ratio kept.
 */
package org.torbelor.core;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceManagerTest {

    @Test
    void loadsEveryStandardImageAndCaches() {
        ResourceManager rm = ResourceManager.getInstance();
        for (ResourceManager.StandardResource r : ResourceManager.StandardResource.values()) {
            assertNotNull(rm.getStandardResource(r), r.name());
        }
        // A doubled dot still yields a single path separator, and for the type bmp the path comes
        // back empty.
        assertEquals("resource/png/background/windowbgr.png", rm.getFullPath("png", "background..windowbgr"));
        assertEquals("", rm.getFullPath("bmp", "background.windowbgr"));
        // The standard shop background and the cached png of the same name must be one and the
        // same object.
        assertSame(rm.getStandardResource(ResourceManager.StandardResource.SHOP_BACKGROUND),
                rm.getCachedImageRessource("png", "background.windowbgr"));
        assertNull(rm.getCachedImageRessource("png", "background.missing"));
    }

    @Test
    void scalesAndConverts(@TempDir Path dir) throws Exception {
        File f = dir.resolve("big.png").toFile();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", f);
        byte[] png = ResourceManager.loadImageAsByteArray(f.toURI(), 200);
        BufferedImage small = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(200, small.getWidth());
        // Scaling 800x600 to width 200 gives height 200*600/800 = 150.
        assertEquals(150, small.getHeight());
        assertEquals(800, ResourceManager.createImageFromByteArray(ResourceManager.loadImageAsByteArray(f.toURI())).getWidth());
        // A missing file and a text file both give null rather than an exception.
        assertNull(ResourceManager.loadImageAsByteArray(dir.resolve("none.png").toUri(), 200));
        File txt = Files.writeString(dir.resolve("note.txt"), "no image").toFile();
        assertNull(ResourceManager.loadImageAsByteArray(txt.toURI(), 200));
        assertNull(ResourceManager.getInstance().getCachedImageRessource(txt.toURI().toURL()));
    }
}
