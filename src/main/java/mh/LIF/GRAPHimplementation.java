package mh.LIF;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

import mh.LIFVolume;

/**
 * a GRAPH file implementation data record
 * 
 *
 */
public class GRAPHimplementation extends Implementation {
	
	protected int lengthBytes;

	// local variables to store data of implementation record
	int startRecord;
	int lengthRecords;
	int bytesPerRecord;

	/**
	 * GRAPHimplementation
	 * 
	 * @param record data of the directory entry
	 * @param offset zero
	 */
	public GRAPHimplementation (byte[] record, int offset) {
		
		super("GRAPH", record, offset); //$NON-NLS-1$

		// Field offsets are relative to offset: start record at 14 and length at 18, then bytes
		// per record at 30, read with the swapped reader.
		startRecord = LIFVolume.getInt16(record, offset+14);
		lengthRecords = LIFVolume.getInt16(record, offset+18);
		bytesPerRecord = LIFVolume.getInt16Swap(record, offset+30);
		// For example, 47 records of 256 bytes give 12032, which selects a 400x240 image below.
		lengthBytes = lengthRecords * bytesPerRecord;
	}
	
	/**
	 * calculated the length of the file in bytes
	 * 
	 * @return length of the file in bytes
	 */
	public int getLengthBytes () {
		return lengthBytes;
	}
	
	@Override
	public void action (String fileName, File f) {
		
		System.out.println("=========================");
		try {
			
			FileInputStream bio = new FileInputStream(f);
			byte[] buffer = null;

			// image size derived from the file length
			int w =0, h = 0;
			// Only these two lengths select a size; every other length, including zero, falls back
			// to 256x192.
			switch (lengthBytes) { 
				case 12032:
					w = 400; h = 240;
					break;
				case 16384:
					w = 544; h = 240;
					break;
				default:
					w = 256; h = 192;
					break;
			}
			
			// One bit per pixel, so 400x240 needs 12000 bytes.
			int byteCount = w*h/8;
			buffer = new byte[byteCount];
			// A bytesPerRecord of zero means no record structure, so the full array is read.
			int remainderBytes = (bytesPerRecord > 0) ? byteCount % bytesPerRecord : 0;
			// Positions the stream startRecord 256-byte sectors into the volume image.
			bio.skip(startRecord*256);
			// For 12000 bytes and 256-byte records, the remainder is 224. That gives 1 marker
			// byte, then 224 data bytes, then 31 filler bytes, then the other 11776 bytes.
			if (remainderBytes > 0) {
				int fillerBytes = bytesPerRecord - remainderBytes - 1;
				int dataBytes = bytesPerRecord -1 -fillerBytes; 
				
				bio.skip(1); //remove sector marker
				bio.read(buffer, 0, dataBytes);
				bio.skip(fillerBytes); // skip filler bytes
				bio.read(buffer, dataBytes, byteCount - dataBytes);
			} else {
				// no remaining bytes - read full array
				bio.read(buffer, 0, byteCount);
			}
			// Prints the first two pixel rows in hex, with w/8 bytes per row.
			for (int i=0; i<2*w/8; i++) {
				
				if (i % (w/8) == 0) System.out.println();
	
				System.out.printf("%02x ", buffer[i]);
			}
			
			bio.close();
			
			// The buffer becomes the raster's pixels: rows of w/8 bytes at one bit per pixel.
			DataBuffer dataBuffer = new DataBufferByte(buffer, buffer.length, 0);            
	        BufferedImage theImage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);         
	        WritableRaster r = Raster.createWritableRaster(theImage.getSampleModel(), dataBuffer, new Point(0,0));        
	        theImage.setData(r);
			
	        Iterator<ImageWriter> itr = ImageIO.getImageWritersBySuffix ("PNG");
	        // With no PNG writer available, nothing is written and no error is reported.
	        if (itr.hasNext()) {
				ImageWriter theWriter = itr.next();
				// The output is named after the trimmed fileName with ".png" appended.
				FileImageOutputStream fos = new FileImageOutputStream (new File (fileName.trim() +".png")); //$NON-NLS-1$
				theWriter.setOutput(fos);
				theWriter.write(theImage);
				fos.close();
	        }

	        
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	} 

	/**
	 * writes a human readable form of the GRAPH implementation record to a file or other PrintStream
	 * 
	 */
	@Override
	public void dump (PrintStream ps, File f) throws IOException {
		
		super.dump(ps, f);

		ps.println("start sector/record        = " + startRecord); //$NON-NLS-1$
		ps.println("length in sectors/records  = " + lengthRecords); //$NON-NLS-1$
		ps.println("length in bytes            = " + lengthBytes); //$NON-NLS-1$
		ps.println("bytes per sector/record    = " + bytesPerRecord); //$NON-NLS-1$
		ps.println();
	}

}
