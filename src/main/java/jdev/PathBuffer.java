package jdev;

import java.util.Vector;

/** A* path search on the tile map, around walls and the tiles blocked for the search. */
final class PathBuffer {
    // the steps found, as byte[] {x, y}, the start left out
    Vector result = new Vector();
    // the search's nodes: int[] {x, y, cost so far, estimate, parent's index in closed}
    Vector open = new Vector();
    Vector closed = new Vector();
    private Game game;
    // how many times each tile is blocked (by actors standing there)
    private byte[][] blocked;

    PathBuffer(Game game) {
        this.game = game;
        blocked = new byte[game.map.length][game.map[0].length];
    }

    final void block(int x, int y) {
        if (!game.isWall(x, y)) {
            blocked[y][x]++;
        }
    }

    final void unblock(int x, int y) {
        if (!game.isWall(x, y) && blocked[y][x] > 0) {
            blocked[y][x]--;
        }
    }

    // fills result with the way from one tile to another; a blocked goal is reached next to it
    final void search(int fromX, int fromY, int toX, int toY, byte[][] dirs) {
        boolean goalBlocked = game.isWall(toX, toY) || blocked[toY][toX] > 0;
        open.addElement(new int[]{fromX, fromY, 0, Math.abs(toX - fromX) + Math.abs(toY - fromY), -1});
        while (open.size() > 0) {
            int best = 0;
            for (int i = 1; i < open.size(); i++) {
                if (((int[]) open.elementAt(i))[3] < ((int[]) open.elementAt(best))[3]) {
                    best = i;
                }
            }
            int[] node = (int[]) open.elementAt(best);
            open.removeElementAt(best);
            closed.addElement(node);
            int dist = Math.abs(toX - node[0]) + Math.abs(toY - node[1]);
            if (dist == 0 || goalBlocked && dist == 1) {
                for (int[] n = node; n[4] >= 0; n = (int[]) closed.elementAt(n[4])) {
                    result.insertElementAt(new byte[]{(byte) n[0], (byte) n[1]}, 0);
                }
                return;
            }
            for (int d = 0; d < dirs.length; d++) {
                int x = node[0] + dirs[d][0];
                int y = node[1] + dirs[d][1];
                if (game.isWall(x, y) || blocked[y][x] > 0 || find(closed, x, y) >= 0) {
                    continue;
                }
                int cost = node[2] + 1;
                int i = find(open, x, y);
                if (i >= 0 && ((int[]) open.elementAt(i))[2] <= cost) {
                    continue;
                }
                if (i >= 0) {
                    open.removeElementAt(i);
                }
                open.addElement(new int[]{x, y, cost, cost + Math.abs(toX - x) + Math.abs(toY - y), closed.size() - 1});
            }
        }
    }

    private static int find(Vector v, int x, int y) {
        for (int i = 0; i < v.size(); i++) {
            int[] n = (int[]) v.elementAt(i);
            if (n[0] == x && n[1] == y) {
                return i;
            }
        }
        return -1;
    }
}
