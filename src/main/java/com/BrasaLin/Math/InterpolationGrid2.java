package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.Color;
import java.awt.Graphics2D;

public class InterpolationGrid2 implements com.BrasaLin.Windows.Java2D.Paintable {
   protected double[] xValues;
   protected double[] yValues;
   protected double[] zValues;
   public boolean upToDate = false;
   public double originX;
   public double originY;
   public double cellSize;
   public int gridWidth;
   public int gridHeight;
   public int[][] hitCounts;
   public float[][] weightSums;
   public float[][] valueSums;
   public float[][] grid;
   public Range_Double valueRange = new Range_Double();
   public float[][] gridCopy;
   public boolean[][] touched;
   public float[][] kernel = new float[50][50];
   public float minWeight = Float.MAX_VALUE;
   public float spanLimit = Float.MAX_VALUE;
   public int counter = 0;
   public int blockCountX;
   public int blockCountY;
   public int[][] blockHits;
   public float[][] blockWeightSums;
   public float[][] blockValueSums;
   public float[][] blockMeans;
   public float[][] blockMeansCopy;
   public boolean[][] blockFilled;
   public int cellX;
   public int cellY;
   public int blockX;
   public int blockY;
   protected TableRegression trend = new TableRegression();
   public boolean skipTrend = false;
   protected boolean needsRedraw = true;
   private static final String[] messages;

   public InterpolationGrid2() throws Exception {
      try {
         this.initGrid(0.0D, 0.0D, 100.0D, 20, 20);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   public InterpolationGrid2(double originX, double originY, double step, int columns, int rows) throws Exception {
      try {
         this.initGrid(originX, originY, step, columns, rows);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   public void rebuild(double padding, double step) {
      try {
         this.rebuildFromPoints(padding, step, false);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void rebuildFromPoints(double padding, double step, boolean resetWeights) {
      try {
         this.upToDate = false;
         double minX = Double.MAX_VALUE;
         double maxX = -Double.MAX_VALUE;
         double minY = Double.MAX_VALUE;
         double maxY = -Double.MAX_VALUE;

         for(int index = 0; index < this.xValues.length; ++index) {
            minX = Math.min(minX, this.xValues[index] - padding);
            maxX = Math.max(maxX, this.xValues[index] + padding);
            minY = Math.min(minY, this.yValues[index] - padding);
            maxY = Math.max(maxY, this.yValues[index] + padding);
         }

         this.computeGrid(minX, minY, maxX, maxY, step, resetWeights);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void computeGrid(double minX, double minY, double maxX, double maxY, double step, boolean resetWeights) {
      try {
         this.needsRedraw = true;
         this.upToDate = false;
         if (this.xValues == null) {
            return;
         }

         if (this.xValues.length < 2) {
            return;
         }

         int columns = 1 + (int)((maxX - minX) / step);
         int rows = 1 + (int)((maxY - minY) / step);
         this.initGrid(minX, minY, step, columns, rows);
         if (this.skipTrend) {
            for(int index = 0; index < this.xValues.length; ++index) {
               this.addSample(this.xValues[index], this.yValues[index], (float)this.zValues[index], 1.0F);
            }

            this.smoothGrid(resetWeights);
            return;
         }

         // Fit a plane first and interpolate only the residuals.
         this.trend.clear();

         for(int index = 0; index < this.xValues.length; ++index) {
            this.trend.addRow(this.xValues[index], this.yValues[index], this.zValues[index]);
         }

         this.trend.fit();

         for(int index = 0; index < this.xValues.length; ++index) {
            double planeValue = this.trend.slopeX * this.xValues[index] + this.trend.slopeY * this.yValues[index] + this.trend.intercept;
            float residual = (float)(this.zValues[index] - planeValue);
            this.addSample(this.xValues[index], this.yValues[index], residual, 1.0F);
         }

         this.smoothGrid(resetWeights);
         this.valueRange.clearRange();

         // Add the plane back onto the interpolated residuals.
         for(int column = 0; column < this.gridWidth; ++column) {
            for(int row = 0; row < this.gridHeight; ++row) {
               double x = this.originX + column * this.cellSize;
               double y = this.originY + row * this.cellSize;
               double planeValue = this.trend.slopeX * x + this.trend.slopeY * y + this.trend.intercept;
               float value = this.grid[column][row] + (float)planeValue;
               this.grid[column][row] = value;
               this.valueRange.expandRange(this.grid[column][row]);
            }
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void computeGridDefault(double minX, double minY, double maxX, double maxY, double step) {
      try {
         this.computeGrid(minX, minY, maxX, maxY, step, false);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void setPoints(double[] xs, double[] ys, double[] zs) {
      try {
         this.needsRedraw = true;
         if (xs == null) {
            this.xValues = null;
            this.yValues = null;
            this.zValues = null;
         } else {
            this.xValues = new double[xs.length];
            this.yValues = new double[xs.length];
            this.zValues = new double[xs.length];
            System.arraycopy(xs, 0, this.xValues, 0, xs.length);
            System.arraycopy(ys, 0, this.yValues, 0, xs.length);
            System.arraycopy(zs, 0, this.zValues, 0, xs.length);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void locateCell(double x, double y) {
      try {
         this.cellX = (int)((x - this.originX) / this.cellSize);
         this.cellX = Math.max(this.cellX, 0);
         this.cellX = Math.min(this.cellX, this.gridWidth - 1);
         this.blockX = this.cellX / 10;
         this.cellY = (int)((y - this.originY) / this.cellSize);
         this.cellY = Math.max(this.cellY, 0);
         this.cellY = Math.min(this.cellY, this.gridHeight - 1);
         this.blockY = this.cellY / 10;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public float valueAt(double x, double y) {
      try {
         this.locateCell(x, y);
         return this.grid[this.cellX][this.cellY];
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return 0.0F;
      }
   }

   protected void addSample(double x, double y, float value, float weight) {
      try {
         this.upToDate = false;
         this.minWeight = Math.min(this.minWeight, weight);
         this.locateCell(x, y);
         this.hitCounts[this.cellX][this.cellY]++;
         this.weightSums[this.cellX][this.cellY] += weight;
         this.valueSums[this.cellX][this.cellY] += weight * value;
         this.blockHits[this.blockX][this.blockY]++;
         this.blockWeightSums[this.blockX][this.blockY] += weight;
         this.blockValueSums[this.blockX][this.blockY] += weight * value;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void smoothGridDefault() {
      try {
         this.smoothGrid(false);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void smoothGrid(boolean resetWeights) {
      try {
         this.upToDate = false;
         boolean done = false;

         // Average the samples of each 10x10 block.
         for(int bx = 0; bx < this.blockCountX; ++bx) {
            for(int by = 0; by < this.blockCountY; ++by) {
               this.blockFilled[bx][by] = false;
               if (this.blockHits[bx][by] >= 1) {
                  this.blockFilled[bx][by] = true;
                  float weight = this.blockWeightSums[bx][by];
                  this.blockMeans[bx][by] = this.blockValueSums[bx][by] / (weight + 1.0E-20F);
                  if (resetWeights) {
                     this.blockWeightSums[bx][by] = 1000.0F;
                  }
               }
            }
         }

         float fillWeight = 0.1F * this.minWeight;
         fillWeight = Math.max(fillWeight, 1.0E-4F);
         if (resetWeights) {
            fillWeight = 1.0F;
         }

         int pass = 0;
         done = false;

         // Grow the filled blocks into empty ones; gives up after too many passes.
         while(!done) {
            ++pass;
            if (pass > this.gridWidth + this.gridHeight) {
               return;
            }

            done = true;

            for(int bx = 0; bx < this.blockCountX; ++bx) {
               for(int by = 0; by < this.blockCountY; ++by) {
                  if (!this.blockFilled[bx][by]) {
                     done = false;
                     float sum = 0.0F;
                     float weightSum = 1.0E-20F;
                     int neighbours = 0;
                     int fromX = Math.max(0, bx - 5);
                     int toX = Math.min(this.blockCountX - 1, bx + 5);
                     int fromY = Math.max(0, by - 5);
                     int toY = Math.min(this.blockCountY - 1, by + 5);

                     for(int nx = fromX; nx <= toX; ++nx) {
                        for(int ny = fromY; ny <= toY; ++ny) {
                           if (this.blockFilled[nx][ny]) {
                              float factor = this.kernel[Math.abs(bx - nx)][Math.abs(by - ny)];
                              float weight = factor * this.blockWeightSums[nx][ny];
                              sum += weight * this.blockMeans[nx][ny];
                              weightSum += weight;
                              ++neighbours;
                           }
                        }
                     }

                     if (neighbours >= 1) {
                        this.blockWeightSums[bx][by] = fillWeight;
                        this.blockMeans[bx][by] = sum / weightSum;
                        this.blockFilled[bx][by] = true;
                     }
                  }
               }
            }
         }

         for(int bx = 0; bx < this.blockCountX; ++bx) {
            for(int by = 0; by < this.blockCountY; ++by) {
               this.blockMeansCopy[bx][by] = this.blockMeans[bx][by];
            }
         }

         // Smooth the block means with the kernel.
         for(int bx = 0; bx < this.blockCountX; ++bx) {
            for(int by = 0; by < this.blockCountY; ++by) {
               float sum = 0.0F;
               float weightSum = 1.0E-20F;
               int fromX = Math.max(0, bx - 5);
               int toX = Math.min(this.blockCountX - 1, bx + 5);
               int fromY = Math.max(0, by - 5);
               int toY = Math.min(this.blockCountY - 1, by + 5);

               for(int nx = fromX; nx <= toX; ++nx) {
                  for(int ny = fromY; ny <= toY; ++ny) {
                     float factor = this.kernel[Math.abs(bx - nx)][Math.abs(by - ny)];
                     float weight = factor * this.blockWeightSums[nx][ny];
                     sum += weight * this.blockMeansCopy[nx][ny];
                     weightSum += weight;
                  }
               }

               this.blockMeans[bx][by] = sum / weightSum;
            }
         }

         fillWeight = 0.01F * this.minWeight;
         fillWeight = Math.max(fillWeight, 1.0E-4F);
         if (resetWeights) {
            fillWeight = 0.1F;
         }

         // Cells with samples take their mean, empty cells the mean of their block.
         for(int column = 0; column < this.gridWidth; ++column) {
            for(int row = 0; row < this.gridHeight; ++row) {
               if (this.hitCounts[column][row] < 1) {
                  this.grid[column][row] = this.blockMeans[column / 10][row / 10];
                  this.weightSums[column][row] = fillWeight;
               } else {
                  this.grid[column][row] = this.valueSums[column][row] / this.weightSums[column][row];
                  if (resetWeights) {
                     this.weightSums[column][row] = 1.0F;
                  }
               }
            }
         }

         // Three smoothing passes of the empty cells with shrinking radius.
         for(int smoothPass = 0; smoothPass < 3; ++smoothPass) {
            int radius = 8;
            if (smoothPass == 0) {
               fillWeight = 0.001F;
               radius = 20;
            } else if (smoothPass == 1) {
               fillWeight = 0.01F;
               radius = 6;
            } else {
               fillWeight = 0.1F;
               radius = 4;
            }

            for(int column = 0; column < this.gridWidth; ++column) {
               for(int row = 0; row < this.gridHeight; ++row) {
                  if (this.hitCounts[column][row] < 1) {
                     this.weightSums[column][row] = fillWeight;
                  }
               }
            }

            this.valueRange.clearRange();

            for(int column = 0; column < this.gridWidth; ++column) {
               for(int row = 0; row < this.gridHeight; ++row) {
                  this.gridCopy[column][row] = this.grid[column][row];
                  this.valueRange.expandRange(this.grid[column][row]);
               }
            }

            this.valueRange.clearRange();

            for(int column = 0; column < this.gridWidth; ++column) {
               for(int row = 0; row < this.gridHeight; ++row) {
                  if (this.hitCounts[column][row] < 1) {
                     float sum = 0.0F;
                     float weightSum = 1.0E-20F;
                     int fromX = Math.max(0, column - radius);
                     int toX = Math.min(this.gridWidth - 1, column + radius);
                     int fromY = Math.max(0, row - radius);
                     int toY = Math.min(this.gridHeight - 1, row + radius);

                     for(int nx = fromX; nx <= toX; ++nx) {
                        for(int ny = fromY; ny <= toY; ++ny) {
                           float factor = this.kernel[Math.abs(column - nx)][Math.abs(row - ny)];
                           float weight = factor * this.weightSums[nx][ny];
                           sum += weight * this.gridCopy[nx][ny];
                           weightSum += weight;
                        }
                     }

                     this.grid[column][row] = sum / weightSum;
                  }

                  this.valueRange.expandRange(this.grid[column][row]);
               }
            }
         }

         this.upToDate = true;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void initGrid(double originX, double originY, double step, int columns, int rows) throws Exception {
      try {
         this.minWeight = Float.MAX_VALUE;
         this.originX = originX;
         this.originY = originY;
         this.cellSize = step;
         columns = Math.max(columns, 10);
         rows = Math.max(rows, 10);
         // The grid size is rounded up to whole 10x10 blocks.
         this.blockCountX = columns / 10;
         if (columns % 10 != 0) {
            ++this.blockCountX;
         }

         this.blockCountY = rows / 10;
         if (rows % 10 != 0) {
            ++this.blockCountY;
         }

         this.gridWidth = this.blockCountX * 10;
         this.gridHeight = this.blockCountY * 10;
         long cellCount = (long)this.gridWidth * this.gridHeight;
         if (cellCount < 1L) {
            throw new Exception(messages[0]);
         }

         if (cellCount >= 50000000L) {
            throw new Exception(messages[1]);
         }

         for(int i = 0; i < this.kernel.length; ++i) {
            for(int j = 0; j < this.kernel.length; ++j) {
               this.kernel[i][j] = 0.2F / (0.2F + i * i + j * j);
            }
         }

         this.blockHits = new int[this.blockCountX][this.blockCountY];
         this.blockMeansCopy = new float[this.blockCountX][this.blockCountY];
         this.blockWeightSums = new float[this.blockCountX][this.blockCountY];
         this.blockValueSums = new float[this.blockCountX][this.blockCountY];
         this.blockMeans = new float[this.blockCountX][this.blockCountY];
         this.blockFilled = new boolean[this.blockCountX][this.blockCountY];

         for(int bx = 0; bx < this.blockCountX; ++bx) {
            for(int by = 0; by < this.blockCountY; ++by) {
               this.blockFilled[bx][by] = false;
               this.blockHits[bx][by] = 0;
               this.blockWeightSums[bx][by] = 1.0E-40F;
               this.blockValueSums[bx][by] = 0.0F;
               this.blockMeans[bx][by] = 0.0F;
            }
         }

         this.hitCounts = new int[this.gridWidth][this.gridHeight];
         this.gridCopy = new float[this.gridWidth][this.gridHeight];
         this.weightSums = new float[this.gridWidth][this.gridHeight];
         this.valueSums = new float[this.gridWidth][this.gridHeight];
         this.grid = new float[this.gridWidth][this.gridHeight];
         this.touched = new boolean[this.gridWidth][this.gridHeight];

         for(int column = 0; column < this.gridWidth; ++column) {
            for(int row = 0; row < this.gridHeight; ++row) {
               this.touched[column][row] = false;
               this.hitCounts[column][row] = 0;
               this.weightSums[column][row] = 1.0E-40F;
               this.valueSums[column][row] = 0.0F;
               this.grid[column][row] = 0.0F;
            }
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   @Override
   public boolean isDirty(int layer) {
      return this.needsRedraw;
   }

   @Override
   public int getDepth(int layer) {
      return 0;
   }

   @Override
   public void paint(PaintContext context, int layer) {
      try {
         this.needsRedraw = true;
         if (!this.upToDate) {
            return;
         }

         if (context.pass != 0) {
            return;
         }

         ColorMap colorMap = context.colorMap;
         LayerRegistry view = context.layerRegistry;
         Graphics2D graphics = context.graphics;
         double scaleX = view.getXScale();
         double offsetX = view.getXOffset();
         double scaleY = view.getYScale();
         double offsetY = view.getYOffset();
         int cellPixels = 1 + (int)(this.cellSize * scaleX);
         int halfCell = cellPixels / 2;

         for(int column = 0; column < this.gridWidth; ++column) {
            for(int row = 0; row < this.gridHeight; ++row) {
               double x = this.originX + column * this.cellSize;
               double y = this.originY + row * this.cellSize;
               int pixelX = (int)(scaleX * x + offsetX);
               int pixelY = (int)(scaleY * y + offsetY);
               graphics.setColor(colorMap.getColor(this.grid[column][row]));
               graphics.fillRect(pixelX, pixelY, cellPixels, cellPixels);
            }
         }

         graphics.setColor(Color.black);
         if (this.xValues != null) {
            for(int index = 0; index < this.xValues.length; ++index) {
               int pixelX = (int)(scaleX * this.xValues[index] + offsetX);
               int pixelY = (int)(scaleY * this.yValues[index] + offsetY);
               graphics.drawOval(pixelX - 7, pixelY - 7, 14, 14);
            }
         }

         this.needsRedraw = false;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void prepare(PaintContext context) {
   }

   @Override
   public void updateXYRange(Range_Double xRange, Range_Double yRange, int layer) {
      try {
         if (!this.upToDate) {
            return;
         }

         xRange.expandRange(this.originX);
         xRange.expandRange(this.originX + this.gridWidth * this.cellSize);
         yRange.expandRange(this.originY);
         yRange.expandRange(this.originY + this.gridHeight * this.cellSize);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   @Override
   public void updateDataRange(Range_Double range, int layer) {
      try {
         if (this.upToDate) {
            range.expandRange(this.valueRange);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   // Decodes the error messages used by initGrid.
   static {
      String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      char chunkLength = '\u000b';
      int position = -1;

      while (!encoded.isEmpty()) {
         ++position;
         char[] chars = encoded.substring(position, position + chunkLength).toCharArray();

         for(int index = 0; index < chars.length; ++index) {
            int key;
            switch(index % 7) {
            case 0:
               key = 26;
               break;
            case 1:
               key = 113;
               break;
            case 2:
               key = 89;
               break;
            case 3:
               key = 63;
               break;
            case 4:
               key = 26;
               break;
            case 5:
               key = 39;
               break;
            default:
               key = 64;
               break;
            }

            chars[index] = (char)(chars[index] ^ (78 ^ key));
         }

         decoded[count++] = new String(chars).intern();
         if ((position += chunkLength) < encodedLength) {
            chunkLength = encoded.charAt(position);
            continue;
         }

         break;
      }

      messages = decoded;
   }
}
