/*
 * Decodes raw image bytes into an ImageValue. It first tries the standard ImageIO reader. When
 * that reader throws an IIOException, it falls back to a manual path: it reads the undecoded
 * raster, reads the JPEG APP14 segment and the embedded ICC profile with Sanselan, adjusts the
 * channels and converts the result to RGB. The instance fields mode and hasAdobeMarker carry what
 * readAdobeMarker found back into decode, so they are reset at the start of each call and one
 * instance should not decode two images at once. detectFormat is a separate static helper that
 * shares no state.
 */
package com.taltetec.G4100.resize;

import com.taltetec.G4100.datetime.ImageValue;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.byteSources.ByteSourceInputStream;
import org.apache.sanselan.formats.jpeg.JpegImageParser;
import org.apache.sanselan.formats.jpeg.segments.UnknownSegment;

public class ImageDecoder 
{
    /**
     * 1 after reset, 2 once the fallback path starts, 3 when the APP14 transform code is 2; only
     * the value 3 changes what decode does.
     */
    private int mode = 1;
    private boolean hasAdobeMarker = false;

    /**
     * Always returns an ImageValue holding the original bytes; its icon is null when no reader
     * matches the bytes or when an exception escapes both paths.
     */
    public ImageValue decode(byte[] bytes)
    {
    	mode = 1;
    	hasAdobeMarker = false;
        try
        {
            ImageInputStream inStream = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
            // Only the first reader offered for the stream is tried.
            Iterator itr = ImageIO.getImageReaders(inStream);

            if(itr.hasNext())
	            {
                ImageReader reader = (ImageReader)itr.next();
	            reader.setInput(inStream);
	            try
	            {
	                // Counting frames with true may scan the whole stream; the count decides
	                // whether the value is flagged as a miniature.
	                int numFrames = reader.getNumImages(true);
	                BufferedImage img = reader.read(0);
	                // For multi-frame input the icon is built from the raw bytes rather than from
	                // the decoded first frame, which is kept separately in originalImage.
	                if(numFrames > 1)
	                {
	                    ImageValue value = new ImageValue(new ImageIcon(bytes), bytes);
	                    value.miniature = true;
	                    value.originalImage = new ImageIcon(img);
	                    return value;
	                }
	                else
	                    return new ImageValue(new ImageIcon(img), bytes);
	            }
	            catch(IIOException e)
	            {
	                // The image has an unsupported color space. Let's convert it ourselves.
	            	mode = 2;
	            	// This must run before mode and hasAdobeMarker are tested below; each library
	            	// call gets its own stream over the bytes because reading consumes a stream.
	            	readAdobeMarker(new ByteArrayInputStream(bytes));
	            	// A null profile is allowed here; convertColorSpace then falls back to a
	            	// bundled profile.
	            	ICC_Profile iccp = Sanselan.getICCProfile(new ByteArrayInputStream(bytes), "");

	                // read the pixel data
	                WritableRaster raster = (WritableRaster)reader.readRaster(0, null);

	                // mode is only set to 3 together with hasAdobeMarker, so a YCCK raster goes
	                // through both steps. For Y=Cb=Cr=128 the conversion stores 127, 127, 127 and
	                // the inversion turns them back to 128, while the fourth band is only
	                // inverted.
	                if (mode == 3) // YCCK
	                	convertYcckToRgb(raster);

	                if (hasAdobeMarker)
	                	invertRaster(raster);
	                
	                // The conversion needs the raster's band count to match the number of
	                // components of the profile's color space.
	                BufferedImage img = convertColorSpace(raster, iccp);
	                return new ImageValue(new ImageIcon(img), bytes);
	            }
	        }
        }
        catch(Exception e)
            {e.printStackTrace();}

        // Reached when no reader matches the bytes, or after an exception from either path was
        // printed.
        return new ImageValue(null, bytes);
    }
    
    /**
     * Returns the format name of the first ImageIO reader that accepts the stream, or null when
     * none does or the lookup throws; the reader is never given the stream as input.
     */
    public static String detectFormat(ImageInputStream in)
    {
        try
        {
        	Iterator itr = ImageIO.getImageReaders(in);

        	if(itr.hasNext())
        	{
	            ImageReader reader = (ImageReader)itr.next();
	            return reader.getFormatName();
        	}
        }
        catch(Exception e)
            {e.printStackTrace();}

        return null;
    }

    /**
     * Sets hasAdobeMarker when the first APP14 segment holds at least 12 bytes and starts with the
     * Adobe signature, and sets mode to 3 when the transform byte at index 11 equals 2; with no
     * APP14 segment both fields keep their values.
     */
    private void readAdobeMarker(InputStream is) throws ImageReadException, IOException
    {
        JpegImageParser parser = new JpegImageParser();
        int markers[] = new int[] { 0xFFEE }; // APP14
        ArrayList segments = parser.readSegments(new ByteSourceInputStream(is, ""), markers, true);
        if ((segments != null) && (segments.size() >= 1))
        {
            UnknownSegment app14Segment = (UnknownSegment)(segments.get(0));
            byte[] data = app14Segment.bytes;
            if ((data.length >= 12) && (data[0] == 0x41) && (data[1] == 0x64) // 'A'
                                                                                 // 'd'
                && (data[2] == 0x6F) && (data[3] == 0x62) // 'o' 'b'
                && (data[4] == 0x65)) // 'e'
            {
                hasAdobeMarker = true;
                // Masking with 0xFF reads the byte as unsigned, so a stored 0xFE gives 254 instead
                // of -2.
                int transformCode = 0xFF & data[11];
                if (transformCode == 2)
                	mode = 3; // YCCK
            }
        }
    }

    /**
     * Converts the first three bands of each pixel from YCbCr to RGB, clamps each result to 0..255
     * and stores its inverse, leaving the fourth band untouched. The raster must have four bands,
     * since each row is read into an array of width times four. Example: Y=200, Cb=Cr=128 gives r
     * = 200 + 179.456 - 178.956 = 200.5, truncated to 200 and stored as 55.
     */
    private static void convertYcckToRgb(WritableRaster raster)
    {
        int h = raster.getHeight();
        int w = raster.getWidth();
        int[] pixel = new int[w * 4];
        for(int y = 0; y < h; y++)
        {
            raster.getPixels(0, y, w, 1, pixel);
            for(int x = 0; x < w * 4; x += 4)
            {
                int Y = pixel[x + 0];
                int Cb = pixel[x + 1];
                int Cr = pixel[x + 2];
                int r = (int)(Y + 1.402 * Cr - 178.956);
                int g = (int)(Y - 0.34414 * Cb - 0.71414 * Cr + 135.95984);
                int b = (int)(Y + 1.772 * Cb - 226.316);
                // Casting truncates toward zero before clamping, so -0.7 becomes 0 and 255.9
                // becomes 255.
                if(r < 0)
                    r = 0;
                else if(r > 255)
                    r = 255;
                if(g < 0)
                    g = 0;
                else if(g > 255)
                    g = 255;
                if(b < 0)
                    b = 0;
                else if(b > 255)
                    b = 255;
                pixel[x + 0] = 255 - r;
                pixel[x + 1] = 255 - g;
                pixel[x + 2] = 255 - b;
            }
            raster.setPixels(0, y, w, 1, pixel);
        }
    }
    
    /**
     * Replaces every sample of a four-band raster with 255 minus its value, one row at a time; a
     * sample of 0 becomes 255.
     */
    private static void invertRaster(WritableRaster raster)
    {
        int h = raster.getHeight();
        int w = raster.getWidth();
        int[] pixel = new int[w * 4];
        for(int y = 0; y < h; y++)
        {
            raster.getPixels(0, y, w, 1, pixel);
            for(int x = 0; x < w * 4; x++)
                pixel[x] = 255 - pixel[x];
            raster.setPixels(0, y, w, 1, pixel);
        }
    }

    /**
     * Builds an ICC color space from the given profile, or from a bundled profile loaded from the
     * classpath when none was embedded. It then converts the raster through ColorConvertOp into a
     * new TYPE_INT_RGB image of the same size.
     */
    private static BufferedImage convertColorSpace(Raster raster, ICC_Profile iccp) throws IOException
    {
        if(iccp == null)
            iccp = ICC_Profile.getInstance(ImageDecoder.class.getResourceAsStream("/com/taltetec/G4100/datos/colores/ISOcoated_v2_300_eci.icc"));
        if(iccp.getProfileClass() != ICC_Profile.CLASS_DISPLAY)
        {
            // The header is edited only when the byte at offset 64 is zero: the class signature at
            // offset 12 is overwritten with the display class and the profile is rebuilt from the
            // edited bytes; otherwise the profile is used unchanged.
            byte[] bytes = iccp.getData();
            if(bytes[64] == 0)
            {
                // Make Monitor class
                writeInt(ICC_Profile.icSigDisplayClass, bytes, 12);
                iccp = ICC_Profile.getInstance(bytes);
            }
        }
        ICC_ColorSpace colorSpace = new ICC_ColorSpace(iccp);
        BufferedImage rgb = new BufferedImage(raster.getWidth(), raster.getHeight(), BufferedImage.TYPE_INT_RGB);
        WritableRaster destRaster = rgb.getRaster();
        ColorSpace rgbColorSpace = rgb.getColorModel().getColorSpace();
        ColorConvertOp converter = new ColorConvertOp(colorSpace, rgbColorSpace, null);
        converter.filter(raster, destRaster);
        return rgb;
    }

    /**
     * Writes n big-endian into four bytes starting at position; for n = 0x01020304 the bytes
     * become 01, 02, 03, 04. position plus 3 must lie inside the array.
     */
    private static void writeInt(int n, byte[] bytes, int position)
    {
        bytes[position + 0] = (byte)(((n) >> 24) & 0xff);
        bytes[position + 1] = (byte)(((n) >> 16) & 0xff);
        bytes[position + 2] = (byte)(((n) >> 8) & 0xff);
        bytes[position + 3] = (byte)((n) & 0xff);
    }
}
