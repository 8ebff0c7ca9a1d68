package rpg;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Terrain
{
  int width;
  int height;
  static Random random = new Random();
  int[] leftEdge;
  int[] rightEdge;
  int[] midEdge;
  boolean running;
  int countdown;

  void start()
  {
    this.running = true;
    this.countdown = 50;
  }

  // Builds one random jagged line plus two branches forking off it.
  void generate()
  {
    // Width and height stay 0 until the first call here. The arrays are reallocated on every call.
    this.width = 240;
    this.height = 240;
    allocate();
    this.leftEdge[0] = (Math.abs(random.nextInt() % this.width));
    this.rightEdge[0] = this.leftEdge[0];
    this.midEdge[0] = this.leftEdge[0];
    // Fork rows i and j fall in 2..239. End rows k and m lie 1 to 120 rows below their forks, so a
    // branch can run to the bottom.
    int i = Math.abs(random.nextInt() % (this.height - 2)) + 2;
    int j = Math.abs(random.nextInt() % (this.height - 2)) + 2;
    int k = i + (Math.abs(random.nextInt() % this.height) >> 1) + 1;
    int m = j + (Math.abs(random.nextInt() % this.height) >> 1) + 1;
    for (int n = 1; n < this.height; n++)
    {
      // The main line drifts one pixel per row: +1 when the draw is 6 to 9 (4 in 10), otherwise
      // -1. It may wander off either side.
      this.leftEdge[n] = (this.leftEdge[(n - 1)] + (Math.abs(random.nextInt() % 10) > 5 ? 1 : -1));
      this.rightEdge[n] = -1;
      this.midEdge[n] = -1;
    }
    this.rightEdge[i] = this.leftEdge[i];
    // A branch starts on the main line at its fork row. After a step left it may only stay or step
    // left again, and otherwise it may only stay or step right, which keeps it from zigzagging.
    for (int n = i + 1; n < this.height; n++)
      if (this.rightEdge[(n - 2)] > this.rightEdge[(n - 1)])
        this.rightEdge[n] = (this.rightEdge[(n - 1)] + (Math.abs(random.nextInt() % 10) > 5 ? -1 : 0));
      else
        this.rightEdge[n] = (this.rightEdge[(n - 1)] + (Math.abs(random.nextInt() % 10) > 5 ? 0 : 1));
    this.midEdge[j] = this.leftEdge[j];
    for (int n = j + 1; n < this.height; n++)
      if (this.midEdge[(n - 2)] > this.midEdge[(n - 1)])
        this.midEdge[n] = (this.midEdge[(n - 1)] + (Math.abs(random.nextInt() % 10) > 5 ? -1 : 0));
      else
        this.midEdge[n] = (this.midEdge[(n - 1)] + (Math.abs(random.nextInt() % 10) > 5 ? 0 : 1));
    // Clearing rows from k on ends the branch early, so the branches are shorter than the main
    // line.
    for (int n = k; n < this.height; n++)
      this.rightEdge[n] = -1;
    for (int n = m; n < this.height; n++)
      this.midEdge[n] = -1;
  }

  void drawWalls(Graphics paramGraphics)
  {
    int i = this.height;
    for (int j = 1; j < this.height; j++)
    {
      // Skipping x below 2 or above width - 3 keeps both side pixels on screen and drops the -1
      // marker rows. Each drawn row is a centre pixel between two pixels of another colour.
      if ((this.leftEdge[j] >= 2) && (this.leftEdge[j] < this.width - 2))
      {
        paramGraphics.setColor(9498872);
        paramGraphics.drawLine(this.leftEdge[j] - 1, j, this.leftEdge[j] - 1, j);
        paramGraphics.drawLine(this.leftEdge[j] + 1, j, this.leftEdge[j] + 1, j);
        paramGraphics.setColor(-1);
        paramGraphics.drawLine(this.leftEdge[j], j, this.leftEdge[j], j);
      }
      if ((this.rightEdge[j] >= 2) && (this.rightEdge[j] < this.width - 2))
      {
        paramGraphics.setColor(9498872);
        paramGraphics.drawLine(this.rightEdge[j] - 1, j, this.rightEdge[j] - 1, j);
        paramGraphics.drawLine(this.rightEdge[j] + 1, j, this.rightEdge[j] + 1, j);
        paramGraphics.setColor(-1);
        paramGraphics.drawLine(this.rightEdge[j], j, this.rightEdge[j], j);
      }
      if ((this.midEdge[j] >= 2) && (this.midEdge[j] < this.width - 2))
      {
        paramGraphics.setColor(9498872);
        paramGraphics.drawLine(this.midEdge[j] - 1, j, this.midEdge[j] - 1, j);
        paramGraphics.drawLine(this.midEdge[j] + 1, j, this.midEdge[j] + 1, j);
        paramGraphics.setColor(-1);
        paramGraphics.drawLine(this.midEdge[j], j, this.midEdge[j], j);
      }
    }
  }

  void allocate() {
    this.leftEdge = new int[this.height];
    this.rightEdge = new int[this.height];
    this.midEdge = new int[this.height];
  }

  void paint(Graphics paramGraphics)
  {
    if (this.running)
    {
      paramGraphics.setClip(0, 0, this.width, this.height);
      // About 12 paints in 100 flash the whole area with a grey whose level is random in 192..255.
      if (Math.abs(random.nextInt() % 100) < 12)
      {
        int i = Math.abs(random.nextInt() % 64) + 192;
        paramGraphics.setColor(i, i, i);
        paramGraphics.fillRect(0, 0, this.width, this.height);
      }
      // Half the paints draw a newly generated set of lines. The rest draw no lines.
      if (Math.abs(random.nextInt() % 100) < 50)
      {
        generate();
        drawWalls(paramGraphics);
      }
      // Counts paint calls, not time, so the effect lasts 50 paints after start.
      this.countdown -= 1;
      if (this.countdown <= 0)
      {
        this.countdown = 0;
        stop();
      }
    }
  }

  void stop() {
    this.running = false;
  }
}
