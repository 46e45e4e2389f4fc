/*
 * Loads the Tiled map for a chosen map entry and turns its layers into game data: collision
 * rectangles, an A* navigation grid, team bases and king positions, per-tile team ownership and a
 * named waypoint graph. The constructor writes bases, king positions and entrances straight into
 * the teams in Game.teams, so those teams must exist before a Map is built. Drawing goes through a
 * renderer subclass that switches shaders for particular layer indices, and draw translates the
 * caller's layer numbers onto the file's layers. Path requests enter through goTo, which runs
 * findPathTo inline or on a worker thread and hands the result to the character.
 */
package com.renvirex.starrows.map;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.AtlasTmxMapLoader;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Waypoint;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.structure.HealingFountain;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.xguzm.pathfinding.grid.GridCell;
import org.xguzm.pathfinding.grid.NavigationGrid;
import org.xguzm.pathfinding.grid.finders.AStarGridFinder;

public class Map {
   public static final Color COLOR_NO_STRUCTURE = new Color(1, 0, 0, 0.5f);
   private static final Color COLOR_HEAL_RANGE = new Color(0, 1, 0, 0.3f);
   /**
    * Static and reassigned by each constructor to the tile width of layer 0, so building a Map
    * changes it for all code reading it; every tile-to-pixel conversion here multiplies by it.
    */
   public static int BOX_SIZE = 32;
   public HashMap<String, Waypoint> waypoints;
   public MapBean mapBean;
   private TiledMap map;
   private OrthogonalTiledMapRenderer renderer;
   public final int width;
   public final int height;
   public final int widthInTiles;
   public final int heightInTiles;
   public final Array<Rectangle> collisionList;
   /**
    * Indexed [x][y] by tile; holds the collision rectangle of a blocked tile and stays null for
    * walkable tiles and tiles tagged "none".
    */
   public final Rectangle[][] tiledCollision;
   public final Tile[][] tiles;
   /**
    * Copy of collisionList taken at the end of the constructor, before addStructureCollision
    * appends hitboxes; it shares the same Rectangle objects.
    */
   public final Array<Rectangle> terrainDefaultCollisionList;
   public Rectangle[] bases;
   public Vector2[] kingsPosition;
   /**
    * Rectangles named "noCollision" in the Shapes layer; construction mode paints them as
    * unbuildable, and on vertical maps with fewer than four bases they trim overlapping collision
    * boxes.
    */
   public final Array<Rectangle> noCollisions;
   private MapBean.Weather weather;
   NavigationGrid<GridCell> navGrid;

   AStarGridFinder<GridCell> finder;

   public Map(MapBean mapBean, MapBean.Weather weather, OrthographicCamera camera) {
      super();
      this.mapBean = mapBean;

      // A DEFAULT request becomes THUNDER at difficulty 11, SUNSET at difficulty 10, and the map
      // entry's own weather otherwise; any other requested weather is kept.
      if (weather == MapBean.Weather.DEFAULT) {
         if (Game.difficulty == 11) {
            this.weather = MapBean.Weather.THUNDER;
         } else if (Game.difficulty == 10) {
            this.weather = MapBean.Weather.SUNSET;
         } else {
            this.weather = mapBean.getWeather();
         }
      } else {
         this.weather = weather;
      }

      // A null request falls back to the map entry's weather.
      if (this.weather == null) {
         this.weather = mapBean.getWeather();
      }

      map = new AtlasTmxMapLoader().load("maps/" + mapBean.getPath() + "/map.tmx");
      BOX_SIZE = ((TiledMapTileLayer) map.getLayers().get(0)).getTileWidth();

      renderer = new OrthogonalTiledMapRenderer(map, 1f) {
         @Override
         public void render(int[] layers) {
            beginRender();


            // Alpha shader only for the layer just after the collision layer (index 2, or 3 with
            // an extra layer), only at VERY_HIGH graphics and only if the shader compiled.
            boolean useShader = (layers[0] == 2 && !mapBean.hasAnExtraLayer() || layers[0] == 3 && mapBean.hasAnExtraLayer()) && Save.getInstance().graphics == Save.Graphics.VERY_HIGH &&
                    MainState.getShaders().alphaShader.isCompiled();
            // Water shader targets the collision layer's own index (1, or 2 with an extra layer),
            // the same index the constructor reads collisions from.
            boolean useWaterShader = (layers[0] == 1 && !mapBean.hasAnExtraLayer() || layers[0] == 2 && mapBean.hasAnExtraLayer()) && Save.getInstance().graphics == Save.Graphics.VERY_HIGH &&
                    MainState.getShaders().waterShader.isCompiled();

            if (useShader) {
               batch.setShader(MainState.getShaders().alphaShader);
               Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
               Gdx.gl.glDepthFunc(GL20.GL_LESS);
               Gdx.gl.glDepthMask(true);
            }

            // With water, the layers are drawn twice: first with the batch's current shader, then
            // again after the switch to the water shader, since SpriteBatch.setShader flushes
            // pending sprites with the old shader.
            if (useWaterShader) {
//render map terrain
               for (int layerIdx : layers) {
                  MapLayer layer = map.getLayers().get(layerIdx);
                  if (!layer.isVisible()) continue;

                  if (layer instanceof TiledMapTileLayer) {
                     renderTileLayer((TiledMapTileLayer) layer);
                  } else {
                     for (MapObject object : layer.getObjects()) {
                        renderObject(object);
                     }
                  }
               }

               batch.setShader(MainState.getShaders().waterShader);
               Gdx.gl.glDepthFunc(GL20.GL_LESS);
               Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
               Gdx.gl.glDepthMask(true);
            }

            for (int layerIdx : layers) {
               MapLayer layer = map.getLayers().get(layerIdx);
               if (!layer.isVisible()) continue;

               if (layer instanceof TiledMapTileLayer) {
                  renderTileLayer((TiledMapTileLayer) layer);
               } else {
                  for (MapObject object : layer.getObjects()) {
                     renderObject(object);
                  }
               }
            }


            // Resetting before endRender makes setShader(null) flush the queued sprites while the
            // alpha shader is still bound.
            if (useShader) {
               batch.setShader(null);
               Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
               Gdx.gl.glDepthMask(false);
            }

            endRender();

            // Reset comes after endRender here, so the final flush of the second pass still uses
            // the water shader.
            if (useWaterShader) {
               batch.setShader(null);
               Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
               Gdx.gl.glDepthMask(false);
            }


         }
      };
      renderer.setView(camera);

      // Pixel size is tile count times tile size from the map properties, e.g. 40 tiles of 32 px
      // gives a width of 1280.
      widthInTiles = map.getProperties().get("width", Integer.class);
      heightInTiles = map.getProperties().get("height", Integer.class);
      width = widthInTiles * map.getProperties().get("tilewidth", Integer.class);
      height = heightInTiles * map.getProperties().get("tileheight", Integer.class);
      // The collision layer sits at index 2 when the map has an extra layer and at index 1
      // otherwise.
      TiledMapTileLayer collisionLayer = ((TiledMapTileLayer) map.getLayers().get(mapBean.hasAnExtraLayer() ? 2 : 1));
      collisionList = new Array<>();
      TiledMapTileLayer extraCollisionLayer = (map.getLayers().get("advanced_collisions") == null ? null : (TiledMapTileLayer) map.getLayers().get("advanced_collisions"));
      tiledCollision = new Rectangle[widthInTiles][heightInTiles];

      // The grid uses the collision layer's size, while tiledCollision and tiles use the map's
      // width and height. The two are assumed to match.
      GridCell[][] cells = new GridCell[collisionLayer.getWidth()][collisionLayer.getHeight()];
      //collisions
      for (int x = 0; x < collisionLayer.getWidth(); ++x) {
         for (int y = 0; y < collisionLayer.getHeight(); ++y) {
            TiledMapTileLayer.Cell cell;
            // A tile in "advanced_collisions" wins; an empty cell or tile id 0 there falls back to
            // the plain collision layer.
            if (extraCollisionLayer != null) {
               cell = extraCollisionLayer.getCell(x, y);
               if (cell == null || cell.getTile().getId() == 0) {
                  cell = collisionLayer.getCell(x, y);
               }
            } else {
               cell = collisionLayer.getCell(x, y);
            }

            // Each grid cell starts walkable and is blocked only when a non-zero tile is found for
            // it.
            cells[x][y] = new GridCell(x, y, true);
            if (cell != null && cell.getTile().getId() != 0) {
               cells[x][y].setWalkable(false);
               Rectangle r = new Rectangle(x * BOX_SIZE, y * BOX_SIZE, BOX_SIZE, BOX_SIZE);

               // The tile's "collision" property narrows the rectangle inside its square; a
               // missing or unknown value keeps the full tile.
               String property = (String) cell.getTile().getProperties().get("collision");
               if (property != null) {
                  // With BOX_SIZE 32 at tile row y: height 48 centred at y*32+16 puts r.y at
                  // y*32-8, then height 40 keeps that bottom, so the box spans y*32-8 to y*32+32.
                  if ("heightx1.5".equals(property)) {
                     r.setSize(BOX_SIZE, 1.5f * BOX_SIZE);
                     r.setCenter(r.x + BOX_SIZE / 2, r.y + BOX_SIZE / 2);
                     r.setSize(BOX_SIZE, 1.25f * BOX_SIZE);
                  } else if ("right".equals(property)) {
                     r.setSize(BOX_SIZE / 2, BOX_SIZE);
                     r.setCenter(r.x + BOX_SIZE * 0.75f, r.y + BOX_SIZE / 2);
                  } else if ("long_right".equals(property)) {
                     // The long variants stretch to three tiles centred on this tile, e.g. y from
                     // y*32-32 to y*32+64, reaching into neighbouring tiles.
                     r.setSize(BOX_SIZE / 2, BOX_SIZE * 3);
                     r.setCenter(r.x + BOX_SIZE * 0.75f, r.y + BOX_SIZE / 2);
                  } else if ("left".equals(property)) {
                     r.setSize(BOX_SIZE / 2, BOX_SIZE);
                     r.setCenter(r.x + BOX_SIZE * 0.25f, r.y + BOX_SIZE / 2);
                  } else if ("long_left".equals(property)) {
                     r.setSize(BOX_SIZE / 2, BOX_SIZE * 3);
                     r.setCenter(r.x + BOX_SIZE * 0.25f, r.y + BOX_SIZE / 2);
                  } else if ("left_up".equals(property)) {
                     // Corner variants keep one quarter of the tile, e.g. left_up spans x*32 to
                     // x*32+16 and y*32+16 to y*32+32.
                     r.setSize(BOX_SIZE / 2, BOX_SIZE / 2);
                     r.setCenter(r.x + BOX_SIZE * 0.25f, r.y + BOX_SIZE * 0.75f);
                  } else if ("right_up".equals(property)) {
                     r.setSize(BOX_SIZE / 2, BOX_SIZE / 2);
                     r.setCenter(r.x + BOX_SIZE * 0.75f, r.y + BOX_SIZE * 0.75f);
                  } else if ("up".equals(property)) {
                     r.setSize(BOX_SIZE, BOX_SIZE / 2);
                     r.setCenter(r.x + BOX_SIZE / 2, r.y + BOX_SIZE * 0.75f);
                  } else if ("long_up".equals(property)) {
                     r.setSize(BOX_SIZE * 3, BOX_SIZE / 2);
                     r.setCenter(r.x + BOX_SIZE / 2, r.y + BOX_SIZE * 0.75f);
                  } else if ("down".equals(property)) {
                     r.setSize(BOX_SIZE, BOX_SIZE / 2);
                     r.setCenter(r.x + BOX_SIZE / 2, r.y + BOX_SIZE * 0.25f);
                  } else if ("long_down".equals(property)) {
                     r.setSize(BOX_SIZE * 3, BOX_SIZE / 2);
                     r.setCenter(r.x + BOX_SIZE / 2, r.y + BOX_SIZE * 0.25f);
                  } else if ("right_down".equals(property)) {
                     r.setSize(BOX_SIZE / 2, BOX_SIZE / 2);
                     r.setCenter(r.x + BOX_SIZE * 0.75f, r.y + BOX_SIZE * 0.25f);
                  } else if ("left_down".equals(property)) {
                     r.setSize(BOX_SIZE / 2, BOX_SIZE / 2);
                     r.setCenter(r.x + BOX_SIZE * 0.25f, r.y + BOX_SIZE * 0.25f);
                  } else if ("none".equals(property)) {
                     cells[x][y].setWalkable(true);
                     r = null;
                  }
               }

               if (r != null) {
                  // The same Rectangle object goes into both tiledCollision and collisionList, so
                  // later edits to it show in both.
                  tiledCollision[x][y] = r;
                  collisionList.add(r);
               }
            }
         }
      }

      // Walkability is fixed here; structures added later never change the grid, so findPathTo
      // filters points inside structures instead.
      navGrid = new NavigationGrid<>(cells, false);
      finder = new AStarGridFinder<>(GridCell.class);

      noCollisions = new Array<>();
      // Both arrays are sized by the number of player slots and filled by the digit that ends each
      // shape name.
      int maxPlayersCount = mapBean.getPlayerMaps().length;
      bases = new Rectangle[maxPlayersCount];
      kingsPosition = new Vector2[maxPlayersCount];
      for (MapObject mo : map.getLayers().get("Shapes").getObjects()) {
         if (mo instanceof RectangleMapObject) {
            Rectangle r = ((RectangleMapObject) mo).getRectangle();

            if (mo.getName().contains("base")) {
               // "base2" fills index 1; only the last character counts, and a digit above the slot
               // count throws ArrayIndexOutOfBoundsException.
               bases[Character.getNumericValue(mo.getName().charAt(mo.getName().length() - 1)) - 1] = r;
            } else if (mo.getName().equals("noCollision")) {
               noCollisions.add(r);
            }
         } else if (mo instanceof EllipseMapObject) {
            Ellipse e = ((EllipseMapObject) mo).getEllipse();

            if (mo.getName().contains("king")) {
               // The king position is stored as the centre of the ellipse's bounding box.
               kingsPosition[Character.getNumericValue(mo.getName().charAt(mo.getName().length() - 1)) - 1] =
                       new Vector2(e.x + e.width / 2, e.y + e.height / 2);
            }
         }
      }

      // These are the map objects' own rectangles, so aligning them with Utils.alignToGrid also
      // changes the loaded map's shapes.
      for (Rectangle r : noCollisions) {
         r.x = Utils.alignToGrid(r.x);
         r.y = Utils.alignToGrid(r.y);
         r.width = Utils.alignToGrid(r.width);
         r.height = Utils.alignToGrid(r.height);
      }

      // Needs at least bases.length teams, and a king ellipse for every team id, otherwise cpy()
      // throws NullPointerException.
      for (int z = 0; z < bases.length; ++z) {
         Team team = Game.teams.get(z);
         team.base = bases[team.id - 1];
         team.kingPosition = kingsPosition[team.id - 1].cpy();
      }

      tiles = new Tile[widthInTiles][heightInTiles];
      // One rectangle is reused for every tile test so the loop allocates nothing per tile.
      Rectangle tmpRect = new Rectangle();
      tmpRect.width = BOX_SIZE;
      tmpRect.height = BOX_SIZE;
      for (int x = 0; x < collisionLayer.getWidth(); ++x) {
         for (int y = 0; y < collisionLayer.getHeight(); ++y) {
            tiles[x][y] = new Tile();
            for (int z = 0; z < bases.length; ++z) {
               tmpRect.x = x * BOX_SIZE;
               tmpRect.y = y * BOX_SIZE;
               // A tile touching several bases ends up with the team of the last overlapping base.
               if (bases[z].overlaps(tmpRect)) {
                  tiles[x][y].team = Game.teams.get(Game.teams.get(z).id - 1);
               }
            }
         }
      }

      MapLayer waypointsLayer = map.getLayers().get("Waypoint");
      waypoints = new HashMap<>();
      // Every object in the "Waypoint" layer is cast to RectangleMapObject, so other shapes there
      // throw ClassCastException.
      for (MapObject mo : waypointsLayer.getObjects()) {
         Rectangle r = ((RectangleMapObject) mo).getRectangle();

         String next = mo.getProperties().get("next", String.class);
         String[] nexts = null;
         if (next != null) {
            // next and previous hold semicolon-separated waypoint names, e.g. "a;b" becomes two
            // entries.
            nexts = next.split(";");
         }

         String previous = mo.getProperties().get("previous", String.class);
         String[] prevs = null;
         if (previous != null) {
            prevs = previous.split(";");
         }

         // A missing force_align reads as "none"; any text other than "vertical" or "horizontal"
         // also leaves NONE.
         String forceAlign = mo.getProperties().get("force_align", "none", String.class);
         Waypoint.ALIGNEMENT alignement = Waypoint.ALIGNEMENT.NONE;
         if (forceAlign.equals("vertical")) {
            alignement = Waypoint.ALIGNEMENT.VERTICAL;
         } else if (forceAlign.equals("horizontal")) {
            alignement = Waypoint.ALIGNEMENT.HORIZONTAL;
         }

         Waypoint waypoint = new Waypoint(r, mo.getName(), nexts, prevs, alignement);
         // A repeated waypoint name replaces the earlier waypoint in the map.
         waypoints.put(mo.getName(), waypoint);

         //check teams entrances
         String baseEntrance = mo.getProperties().get("base_entrance", String.class);
         if (baseEntrance != null) {
            String[] baseEntrances = baseEntrance.split(";");
            for (String entrance : baseEntrances) {
               // Entrances are team ids; unknown ids are skipped, and non-numeric text throws
               // NumberFormatException.
               Team base = Game.teams.getById(Short.parseShort(entrance));
               if (base != null) {
                  base.entrances.add(waypoint);
                  waypoint.addTeam(base);
               }
            }
         }
      }

      // On vertical maps with fewer than four bases, boxes overlapping a noCollision area keep
      // only their half facing the map edge: at BOX_SIZE 32 a box at x 64 keeps 64-80, one at x
      // 800 keeps 816-832. A box overlapping two areas is halved twice.
      if (!mapBean.isHorizontal() && bases.length < 4) {
         for (Rectangle r : collisionList) {
            for (Rectangle noCollision : noCollisions) {
               // These Rectangles are shared with tiledCollision, so the trimming shows there too.
               if (r.overlaps(noCollision)) {
                  if (r.x < width / 2) {
                     r.width /= 2;
                  } else {
                     r.width /= 2;
                     r.x += r.width;
                  }
               }
            }
         }
      }

      if (mapBean.getPath().equals("desert")) {
         // A separate iterator drives the inner loop, and reset returns it to index 0 for each
         // outer box.
         Array.ArrayIterator<Rectangle> otherBoxes = new Array.ArrayIterator<>(collisionList);

         for (Rectangle r1 : collisionList) {
            for (Rectangle r2 : otherBoxes) {
               if (r1.overlaps(r2)) {
                  // A box compared with itself has equal height and stays unchanged; a box
                  // overlapping several taller boxes shrinks by 0.75 once for each.
                  if (r1.height < r2.height)
                     r1.height *= 0.75f;
               }
            }
            otherBoxes.reset();
         }
      }

      terrainDefaultCollisionList = new Array<>(collisionList);
   }

   /**
    * With an extra layer, layer 0 draws layers 0 and 1 together and higher numbers shift by one,
    * so callers use the same numbers whether the map has the extra layer or not.
    */
   public void draw(int layer, OrthographicCamera camera) {
      renderer.setView(camera);

      if (mapBean.hasAnExtraLayer()) {
         if (layer == 0) {
            renderer.render(new int[]{0, 1});
            return;
         } else {
            ++layer;
         }
      }

      renderer.render(new int[]{layer});
   }

   public void drawAllDebug(OrthographicCamera camera) {
      renderer.setView(camera);
      // Renders every layer through the library's no-argument render.
      renderer.render();
   }

   public void drawConstructionMode(ShapeRenderer shapeRenderer) {
      // Blending lets the half-transparent colours show the terrain beneath.
      Gdx.gl.glEnable(GL20.GL_BLEND);
      Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
      shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
      shapeRenderer.setColor(COLOR_NO_STRUCTURE);

      // Uses the terrain copy, because structure hitboxes added to collisionList are drawn from
      // the entity handler in the next loop.
      for (Rectangle r : terrainDefaultCollisionList) {
         shapeRenderer.rect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
      }

      for (Structure s : Game.entityHandler.structureList) {
         shapeRenderer.rect(s.getHitbox().getX(), s.getHitbox().getY(), s.getHitbox().getWidth(), s.getHitbox().getHeight());
      }

      for (Rectangle noCollision : noCollisions) {
         shapeRenderer.rect(noCollision.getX(), noCollision.getY(), noCollision.getWidth(), noCollision.getHeight());
      }

      // The heal range is shown only while a healing fountain is the structure being placed.
      if (Game.getConstruction().selectedStructure instanceof HealingFountain) {
         HealingFountain s = (HealingFountain) Game.getConstruction().selectedStructure;
         shapeRenderer.setColor(COLOR_HEAL_RANGE);
         shapeRenderer.circle(s.getCircle().x, s.getCircle().y, s.getCircle().radius);
      }

      Game.getConstruction().drawEdge(shapeRenderer);

      shapeRenderer.end();
      Gdx.gl.glDisable(GL20.GL_BLEND);
      // The colour is reset so later users of the shared shape renderer do not inherit the overlay
      // colour.
      shapeRenderer.setColor(Color.WHITE);
   }

   public void drawDebug(ShapeRenderer debugRenderer) {
      debugRenderer.begin(ShapeRenderer.ShapeType.Line);

      // Collision outlines use whatever colour the renderer currently holds.
      for (Rectangle r : collisionList) {
         debugRenderer.rect(r.x, r.y, r.width, r.height);
      }

      debugRenderer.setColor(Color.YELLOW);

      for (Rectangle r : Game.getCloseCollisions(Game.player, Game.player.currentBase)) {
         // The one-pixel inset keeps yellow outlines visible inside the plain outlines of the same
         // boxes.
         debugRenderer.rect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
      }

      debugRenderer.setColor(Color.BLUE);
      for (Waypoint waypoint : waypoints.values()) {
         debugRenderer.rect(waypoint.rectangle.x, waypoint.rectangle.y, waypoint.rectangle.width, waypoint.rectangle.height);
      }

      debugRenderer.end();
      debugRenderer.setColor(Color.WHITE);
   }

   public int getWidthInTiles() {
      return widthInTiles;
   }

   public int getHeightInTiles() {
      return heightInTiles;
   }

   public int getWidth() {
      return width;
   }

   public int getHeight() {
      return height;
   }

   public void addStructureCollision(Structure s) {
      // Adds the hitbox object itself, so it blocks through collisionList but stays out of
      // terrainDefaultCollisionList and the navigation grid.
      collisionList.add(s.getHitbox());
   }

   public void dispose() {
      map.dispose();
      renderer.dispose();
   }

   public MapBean.Weather getWeather() {
      return weather;
   }

   /**
    * Synchronized because goTo can call it from worker threads while the finder and grid are
    * shared. Returns null when either point is outside the map, no path exists, or every path
    * point falls inside a structure.
    */
   public synchronized Array<Vector2> findPathTo(float fromX, float fromY, float destinationX, float destinationY) {
      Array<Vector2> res = new Array<>();

      if (isInMap(fromX, fromY) && isInMap(destinationX, destinationY)) {
         // Pixel coordinates become tile indices by truncation, e.g. (100, 50) with BOX_SIZE 32
         // gives cell (3, 1).
         List<GridCell> path = finder.findPath((int) (fromX / BOX_SIZE), (int) (fromY / BOX_SIZE), (int) (destinationX / BOX_SIZE), (int) (destinationY / BOX_SIZE), navGrid);

         if (path == null) return null;

         for (GridCell cell : path) {
            // Each cell becomes its tile centre, e.g. cell (3, 1) gives (112, 48).
            Vector2 v = new Vector2(cell.x * BOX_SIZE + BOX_SIZE / 2, cell.y * BOX_SIZE + BOX_SIZE / 2);
            if (!Game.entityHandler.structureContains(v))
               res.add(v);
         }
      }

      if (res.size == 0) {
         return null;
      }

      return res;
   }

   public Array<Vector2> findPathTo(Vector2 from, Vector2 to) {
      return findPathTo(from.x, from.y, to.x, to.y);
   }

   public void goTo(com.renvirex.starrows.entity.Character from, Entity to) {
      // Online clients never compute paths; only the host or an offline game does.
      if (Game.isOnline && !Game.isHost()) return;

      // The computing flag blocks a new request while one is still running for this character.
      if (!from.getPathFinder().computing) {
         // On Android the search runs on a new thread, and the path is handed to the character on
         // the render thread.
         if (Gdx.app.getType() == Application.ApplicationType.Android) {
            from.getPathFinder().computing = true;
            new Thread(new Runnable() {
               @Override
               public void run() {
                  try {
                     final Array<Vector2> path = findPathTo(from.getPathfindingPosition(), to.getPathfindingPosition());
                     // The path is handed over on the render thread, and the flag is cleared only
                     // then, so no second request starts before the character gets its path.
                     Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                           from.setMapPath(path);
                           from.getPathFinder().computing = false;
                        }
                     });
                  } catch (Exception e) {
                     // On failure the flag is cleared on the worker thread and the character's
                     // path is left as it was.
                     from.getPathFinder().computing = false;
                  }
               }
            }).start();
         } else {
            // Elsewhere the search runs inline and may hand a null path to the character.
            from.setMapPath(findPathTo(from.getPathfindingPosition(), to.getPathfindingPosition()));
            from.getPathFinder().computing = false;
         }
      }
   }

   public boolean isInMap(float x, float y) {
      // Bounds are strict, so a point exactly on an edge, such as x 0, counts as outside; it
      // checks Game.map's size, not this instance's.
      return x > 0 && y > 0 && x < Game.map.getWidth() && y < Game.map.getHeight();
   }
}
