/*
 * Derives two per-row columns, a larger and a smaller value, from two velocity columns and two
 * delay-related columns in the receiver and shot tables. The receiver table is processed first,
 * then the shot table. After each table is filled, two named columns are pushed to the database.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeTables
{
    private static final String[] Strings;

    // Decodes the string table.
    static
    {
        String[] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int length = source.length();
        int chunkLength = 14;
        int position = -1;
        int key = 28;
        boolean secondPart = false;

        while(!source.isEmpty()){
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for(int index = 0; index < chars.length; index++){
                int mask;
                switch(index % 7){
                    case 0: mask = 12; break;
                    case 1: mask = 13; break;
                    case 2: mask = 48; break;
                    case 3: mask = 22; break;
                    case 4: mask = 20; break;
                    case 5: mask = 12; break;
                    default: mask = 7; break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if(position < length){
                chunkLength = source.charAt(position);
                continue;
            }

            if(secondPart)
                break;

            source = "";
            length = source.length();
            chunkLength = 14;
            position = -1;
            key = 94;
            secondPart = true;
        }

        Strings = decoded;
    }

    public static void computeAllTables()
    {
        try
        {
            computeVelocityColumns(RefractionContext.getInstance().receiverTable());
            computeVelocityColumns(RefractionContext.getInstance().shotTable());
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Looks up four input columns by name, appends two Double output columns, fills them row by
     * row and then pushes named columns to the database; any failure is logged and stops the
     * remaining rows.
     */
    public static void computeVelocityColumns(Table_Abstract table)
    {
        try
        {
            int velocityBottomIndex = table.column_indexOfColumn( Pecos.getColNameDtAnisMag(1) );
            int velocity0Index = table.column_indexOfColumn( Pecos.getColNameVel(0) );
            int velocity1Index = table.column_indexOfColumn( Pecos.getColNameVel(1) );
            int velocityTopIndex = table.column_indexOfColumn( Pecos.getColNameDT(1) );

            // Larger result goes in the first appended column and smaller result in the second.
            int columnMax = table.column_append(Strings[1], DataType.Double);
            int columnMin = table.column_append(Strings[0], DataType.Double);

            for(int row = 0; row < table.row_count(); row++){
                double vel0 = table.getDouble(row, velocity0Index);
                double vel1 = table.getDouble(row, velocity1Index);

                // Clamp vel0 to between 10% and 99% of vel1.
                vel0 = Math.max(0.1 * vel1, vel0);
                vel0 = Math.min(0.99 * vel1, vel0);

                double velTop = table.getDouble(row, velocityTopIndex);
                double velBottom = table.getDouble(row, velocityBottomIndex);

                // Top delay is floored at 1 so deltaBottom stays positive.
                velTop = Math.max(1.0, velTop);

                // Because vel0 was clamped below vel1, the square root stays positive for a
                // positive vel1. Example: vel1 2000, vel0 1000, velTop 10 gives 0.01 × 2,000,000 /
                // 1732.05 ≈ 11.547.
                double deltaBottom = 0.001 * velTop * (vel1 * vel0) / Math.sqrt(vel1*vel1 - vel0*vel0);

                // Both deltas are floored at 0.001; when velBottom ≥ velTop, deltaLow takes that
                // floor. Example: velTop 10 and velBottom 4 give 0.014 and 0.006.
                double deltaTop = Math.max(0.001, 0.001 * (velTop + velBottom));
                double deltaLow = Math.max(0.001, 0.001 * (velTop - velBottom));

                // Continuing the example: angle0 = 23094 / √(133.3 + 784) ≈ 762.5 and angle1 =
                // 23094 / √(133.3 + 144) ≈ 1386.8.
                double angle0 = deltaBottom * vel1 / Math.sqrt(deltaBottom*deltaBottom + deltaTop*deltaTop * vel1*vel1);
                double angle1 = deltaBottom * vel1 / Math.sqrt(deltaBottom*deltaBottom + deltaLow*deltaLow * vel1*vel1);

                // Ordering by size means max and min hold regardless of which delta is larger.
                double max = Math.max(angle0, angle1);
                double min = Math.min(angle0, angle1);

                table.putDouble(row, columnMax, max);
                table.putDouble(row, columnMin, min);
            }

            RefractionContext.getInstance().getJdbcDatabase().updateColumnValues(table, Strings[2]);
            RefractionContext.getInstance().getJdbcDatabase().updateColumnValues(table, Strings[3]);
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }
}
