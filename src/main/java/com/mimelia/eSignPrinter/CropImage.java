package com.mimelia.eSignPrinter;

import java.awt.image.BufferedImage;

/**
 * Cuts the part of a scan that holds the QR code.
 */
public class CropImage {

    /**
     * Returns the cropWidth x cropHeight area whose top-left corner is cropStartX, cropStartY. For a
     * 1000x800 scan Scanner asks for 340, 340, 650, 450: the square 10 pixels in from the bottom-right
     * corner.
     */
    public static BufferedImage cropMyImage(BufferedImage img, int cropWidth, int cropHeight, int cropStartX, int cropStartY) {
        return img.getSubimage(cropStartX, cropStartY, cropWidth, cropHeight);
    }

}
