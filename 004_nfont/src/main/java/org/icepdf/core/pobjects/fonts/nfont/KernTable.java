package org.icepdf.core.pobjects.fonts.nfont;

import java.util.Arrays;

final class KernTable {

    private boolean wideFormat;
    private int[] subtableTypes;

    public final int kerningValue(int left, int right) {
        int result = 0;
        int length = subtableTypes.length;
        int format, subtable_type, fragment;
        format = 0;
        subtable_type = 0;
        for (int s = 0; s < length; s++) {

            // Check the subtable type.
            subtable_type = subtableTypes[s];
            format = wideFormat ? subtable_type & 0xFF : subtable_type >> 8;

            // Check format: 0 => List of kerning pairs, 2 => 2-D array
            fragment = Integer.MIN_VALUE;
            if (format == 0) {

                // Look for key (packed glyph IDs) in the kerning pairs list.
                int i = Arrays.binarySearch(kernKeys[s], (left << 16) | right);
                if (i >= 0) {
                    fragment = kernValues[s][i];
                }
            } else if (format == 1) {

                // Contextual kerning state tables are not handled.
            } else if (format == 2) {

                // Look up the glyph ID array index.
                short left_class = (left >= leftClassStart[s]
                        && (left - leftClassStart[s]) < leftClasses[s].length)
                        ? leftClasses[s][left - leftClassStart[s]]
                        : (short) 0;

                // Likewise for the right class index.
                short right_class = (right >= rightClassStart[s]
                        && (right - rightClassStart[s]) < rightClasses[s].length)
                        ? rightClasses[s][right - rightClassStart[s]]
                        : (short) 0;

                // The class-based value is this subtable's fragment.
                int index = left_class * rowWidths[s] + right_class;
                short[] values = kernValues[s];
                if (values != null && index >= 0 && index < values.length) {
                    fragment = values[index];
                }

            }

            if (fragment != Integer.MIN_VALUE) {

                if (!wideFormat) { // older kern table
                    if ((subtable_type & 0x08) != 0) {

                        result = fragment;  // treat as override
                        continue;
                    } else if ((subtable_type & 0x02) != 0 && result < fragment) {
                        result = fragment;
                        continue;
                    }
                }

                result += fragment;
            }
        }
        return result;
    }
    private long[][] kernKeys;
    private short[][] kernValues;
    private int[] rowWidths;
    private int[] leftClassStart;
    private int[] rightClassStart;
    private short[][] leftClasses;
    private short[][] rightClasses;

    @SuppressWarnings("unused")
    private KernSubtable[] subtables;

    public KernTable(FontDataReader table) {

        // Get the kern table.
        byte[] kern_data;
        int table_length;

        kern_data = table.getTable(1801810542); // 'kern'
        table_length = kern_data.length;
        if (table_length < 4) {
            subtableTypes = new int[0];
            return;
        }

        // Read the version number and subtable count.
        int table_version, subtable_count;
        table_version = (int) table.readUint16();
        subtable_count = (int) table.readUint16();
        wideFormat = (subtable_count == 0);

        // A zero count marks the wide format, in which the
        // real subtable count follows as a 32-bit field.
        if (wideFormat) {

            // Read the 32-bit subtable count.
            subtable_count = (int) table.readUint32();
        }

        // Each subtable needs at least a six byte header.
        int max_subtables = table_length / 6;
        if (subtable_count < 0 || subtable_count > max_subtables) {
            subtable_count = max_subtables;
        }

        // Allocate the lookup matrix.
        subtableTypes = new int[subtable_count];
        kernValues = new short[subtable_count][];
        kernKeys = new long[subtable_count][];
        rowWidths = new int[subtable_count];
        leftClassStart = new int[subtable_count];
        rightClassStart = new int[subtable_count];
        leftClasses = new short[subtable_count][];
        rightClasses = new short[subtable_count][];

        // Parse subtables
        for (int s = 0; s < subtable_count; s++) {

            // Read the subtable header.
            int subtable_offset, subtable_length, check;
            subtable_offset = table.getOffset();
            if (wideFormat) {

                // Read the wide-format subtable header.
                subtable_length = (int) table.readUint32();
                subtableTypes[s] = (int) table.readUint16();
                check = (int) table.readUint16();
            } else {

                // Here the version comes before the length.
                check = (int) table.readUint16();
                subtable_length = (int) table.readUint16();
                subtableTypes[s] = (int) table.readUint16();
            }

            // Lookup the type of subtable.
            // Now do something with the subtable.
            int type = wideFormat ? subtableTypes[s] & 0xFF : subtableTypes[s] >> 8;
            if (type == 0) {

                // Resolve this instance of the table to
                // a sequence of kerning pairs.

                // Read the number of pairs.
                // Skip the packing information.
                int pair_count = (int) table.readUint16();
                table.skip(6);

                // Allocate the lists.
                long[] keyarray = kernKeys[s] = new long[pair_count];
                short[] valuearray = kernValues[s] = new short[pair_count];

                // Read in the pairs.
                for (int ss = 0; ss < pair_count; ss++) {
                    keyarray[ss] = table.readUint32();
                    valuearray[ss] = (short) table.readInt16();
                }
            } else if (type == 1) {

                // Contextual kerning state tables are not handled.
            } else if (type == 2) {

                // 2-D array with class tables
                // Read the subtable header.
                int row_width = (int) table.readUint16();
                rowWidths[s] = row_width / 2;
                int left_table_offset = (int) table.readUint16();
                int right_table_offset = (int) table.readUint16();
                int array_offset = (int) table.readUint16();

                // Record a sequence of glyph indices for the
                // left and right sides.
                int index_max = 0;
                int left_firstglyph;
                int left_nglyphs;
                int right_firstglyph;
                int right_nglyphs;

                // Move to the left class table.
                table.setOffset(subtable_offset + left_table_offset);
                left_firstglyph = (int) table.readUint16();
                left_nglyphs = (int) table.readUint16();
                leftClassStart[s] = left_firstglyph;
                short[] lclasslist = leftClasses[s] = new short[left_nglyphs];
                for (int i = 0; i < left_nglyphs; i++) {
                    int k = (int) table.readUint16() - array_offset;

                    // The *real* index of the glyph in the
                    // 2-D table is in units of the row
                    // width. Divide now so that we don't have
                    // to do it every time we want to compute
                    // the position in the table.
                    int k2 = (row_width != 0) ? k / row_width : 0;
                    lclasslist[i] = (short) k2;
                    if (k2 > index_max) {
                        index_max = k2;
                    }
                }
                table.setOffset(subtable_offset + right_table_offset);
                right_firstglyph = (int) table.readUint16();
                right_nglyphs = (int) table.readUint16();
                rightClassStart[s] = right_firstglyph;
                short[] rclasslist = rightClasses[s] = new short[right_nglyphs];
                for (int i = 0; i < right_nglyphs; i++) {
                    int k = (int) table.readUint16();

                    // Divide it out again.
                    int k2 = k / 2;
                    rclasslist[i] = (short) k2;
                }

                // Read in the actual table.
                table.setOffset(subtable_offset + array_offset);
                short[] kerntable = kernValues[s] = new short[(index_max + 1) * (row_width / 2 + 1)];
                int nitems = kerntable.length;
                for (int i = 0; i < nitems; i++) {
                    kerntable[i] = (short) table.readUint16();
                }
            }
            table.setOffset(subtable_offset + subtable_length);
        }
    }
}
