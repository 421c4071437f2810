/*
 * Sorts images from one fixed folder into subfolders named by the code found in each image.
 * Construction runs scanFolder once. Each visible regular file goes to scanImage, which decodes a
 * barcode with ZXing or returns the marker "SKIP". The decoded text is upper-cased and cut after
 * its last "=", and names a folder under Qr beside the images, where copyImageFile puts a copy of
 * the image. Each file's failure is printed and the loop moves on, so one bad image does not stop
 * the run.
 */
package com.mimelia.eSignPrinter;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import javax.imageio.ImageIO;

public class Scanner {

    /**
     * scanFolder reads this folder and creates Qr inside it. listFiles runs before that, and Qr is
     * a directory anyway, so Qr never enters the scan.
     */
    String pathToImages = "/Applications/eSignPrinter/SampleQRimages";


    public static void main(String[] args) {
        new Scanner();
    }

    public Scanner() {
        scanFolder();

    }

    private void scanFolder() {
        try {

            File folder = new File(pathToImages);
            File[] listOfFiles = folder.listFiles();
            String qrInfo="";
            if (listOfFiles.length > 0) {
                for (File file : listOfFiles) {

                    try {
                        // Directories and names starting with a dot are passed over.
                        if (file.isFile() && !(file.getName().startsWith("."))) {

                            qrInfo = scanImage(file);
                            // Upper-casing comes before the check, so a code that reads "skip" is
                            // also treated as no code.
                            qrInfo = qrInfo.toUpperCase();
                            if(!qrInfo.equals("SKIP")) {
                                String qrStr= qrInfo;
                                if (qrInfo.contains("=")) {
                                    // The kept part is what follows the last "=", so "ID=abc"
                                    // becomes "ABC".
                                    qrStr = qrInfo.substring(qrInfo.lastIndexOf("=") + 1);
                                }
                                File directoryQr = new File(file.getParent(), "Qr");
                                if (!directoryQr.exists()) {
                                    directoryQr.mkdir();
                                }

                                File directoryQrInfo = new File(directoryQr.getPath(), qrStr);
                                // The canonical comparison rejects text that leads out of Qr. For
                                // example, "ID=../OUT" becomes "../OUT", which resolves beside Qr
                                // and throws; the catch for that file then logs it. Text ending in
                                // "=" leaves an empty name, so the image lands in Qr itself.
                                if (!directoryQrInfo.getCanonicalFile().toPath().startsWith(directoryQr.getCanonicalFile().toPath())) {
                                    throw new IOException("QR code text does not name a folder inside " + directoryQr.getPath() + " : " + qrStr);
                                }

                                if (!directoryQrInfo.exists()) {
                                    directoryQrInfo.mkdir();
                                }

                                copyImageFile(file, new File(directoryQrInfo.getPath(), file.getName()));
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("File Name : " + file.getName());
                        e.printStackTrace();
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyImageFile(File sourceFile, File destFile) throws IOException {
        // An existing file of the same name is overwritten, since FileOutputStream truncates it.
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            long count = 0;
            // In the loop below, transferFrom returns the bytes moved by one call, and count adds
            // them up until it reaches the source size.
            long size = source.size();
            while ((count += destination.transferFrom(source, 0, size - count)) < size) ;
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
            // This is in finally, so the copy is made readable even when the transfer throws.
            destFile.setReadable(true);
        }
    }

    private String scanImage(File file) {
        Result result = null;
        try (FileInputStream fis = new FileInputStream(file)) {
            BufferedImage imgToBufferImage = ImageIO.read(fis);
            // Images 500 pixels or less on either side return "SKIP" without decoding. For a 1000
            // by 800 image, the values passed on are 340, 340, 650 and 450.
            if(imgToBufferImage.getHeight()>500 && imgToBufferImage.getWidth()>500) {

                BufferedImage processedImage = CropImage.cropMyImage(imgToBufferImage, 340, 340, imgToBufferImage.getWidth() - 350, imgToBufferImage.getHeight() - 350);
                try {
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(processedImage)));
                    result = new MultiFormatReader().decode(binaryBitmap);
                    System.out.println("File Name : " + file.getName());
                    System.out.println("QR Code : " + result.getText());
                } catch (Exception ex) {
                    System.out.println("File Name : " + file.getName());
                    ex.printStackTrace();
                }
            }
            else{
                return "SKIP";
            }
        } catch (Exception e) {
            System.out.println("File Name : " + file.getName());
            e.printStackTrace();
        }

        // result stays null when decoding fails or when the file cannot be read. ImageIO.read
        // gives null for an unknown format, so getHeight throws into the outer catch. Both cases
        // return "SKIP".
        if (result == null) {

            return "SKIP";
        }
        return result.getText();
    }

}
