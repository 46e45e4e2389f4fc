/*
 * Connects the game to a multiplayer server over kryonet and mirrors game events between machines.
 * discoverServer or joinServer build the kryonet client, and joinServer attaches the listener that
 * turns incoming packets into menu, lobby and in-game changes, posting nearly all of them to the
 * libGDX render thread. Each send method builds a packet and sends it, and most also feed the same
 * packet to the matching private on-handler so the sender's world changes the way a receiver's
 * does; several do that local step only when Game.isHost() is true. On the host, packets that
 * reach the listener's final branch, except chat, are sent back out by redispatchIfHost.
 */
package com.renvirex.starrows.multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.minlog.Log;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.Einherjar;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.multiplayer.MultiplayerRoomLobby;
import com.renvirex.starrows.multiplayer.packets.ActiveSkillActivationPacket;
import com.renvirex.starrows.multiplayer.packets.CharmPacket;
import com.renvirex.starrows.multiplayer.packets.ChaseEntityPacket;
import com.renvirex.starrows.multiplayer.packets.CircleBurstPacket;
import com.renvirex.starrows.multiplayer.packets.DamagePacket;
import com.renvirex.starrows.multiplayer.packets.DeathPacket;
import com.renvirex.starrows.multiplayer.packets.DestinationPacket;
import com.renvirex.starrows.multiplayer.packets.DisconnectErrorPacket;
import com.renvirex.starrows.multiplayer.packets.HealPacket;
import com.renvirex.starrows.multiplayer.packets.HeroGoldPacket;
import com.renvirex.starrows.multiplayer.packets.HeroLevelUpPacket;
import com.renvirex.starrows.multiplayer.packets.JoinTeamPacket;
import com.renvirex.starrows.multiplayer.packets.LoadedPacket;
import com.renvirex.starrows.multiplayer.packets.LoadedServerPacket;
import com.renvirex.starrows.multiplayer.packets.PingPacket;
import com.renvirex.starrows.multiplayer.packets.PositionDestinationPacket;
import com.renvirex.starrows.multiplayer.packets.PositionDestinationPacketAI;
import com.renvirex.starrows.multiplayer.packets.ProjectilePacket;
import com.renvirex.starrows.multiplayer.packets.RepairPacket;
import com.renvirex.starrows.multiplayer.packets.RespawnPacket;
import com.renvirex.starrows.multiplayer.packets.SetHpCurPacket;
import com.renvirex.starrows.multiplayer.packets.StartTheGamePacket;
import com.renvirex.starrows.multiplayer.packets.StopAutoMovePacket;
import com.renvirex.starrows.multiplayer.packets.StructureCreationPacket;
import com.renvirex.starrows.multiplayer.packets.StructurePacket;
import com.renvirex.starrows.multiplayer.packets.TeamLevelUpPacket;
import com.renvirex.starrows.multiplayer.packets.TeamPacket;
import com.renvirex.starrows.multiplayer.packets.TeleportPacket;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;
import com.renvirex.starrows.multiplayer.packets.menu.ChatMessagePacket;
import com.renvirex.starrows.multiplayer.packets.menu.ConnectionInformation;
import com.renvirex.starrows.multiplayer.packets.menu.FullRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.JoinRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.PlayerInRoomBean;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.ProductionStructure;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

import java.io.IOException;
import java.net.InetAddress;

public class Client {
	/**
	 * The kryonet endpoint; discoverServer and joinServer with a null host replace it, and dispose
	 * stops it without clearing the field.
	 */
	public com.esotericsoftware.kryonet.Client client;
	private static Client instance = null;

	private Client() {
		// Only warnings and errors are logged.
		Log.set(Log.LEVEL_WARN);

	}

	/**
	 * Last Room received from the server, assigned on the render thread after the teams built from
	 * it have been handed to MainState.
	 */
	public Room currentRoom = null;

	/**
	 * Lazily created singleton; the kryonet client inside is replaced by discoverServer and
	 * joinServer.
	 */
	public static Client getInstance() {
		if (instance == null) {
			instance = new Client();
		}
		return instance;
	}

	/**
	 * Replaces any previous client with a freshly registered one and broadcasts a UDP discovery on
	 * SharedNetwork.UDP_PORT, waiting up to 2000 ms; kryonet returns null when no server answers.
	 * The new client is left unstarted so joinServer(host) can start and connect it.
	 */
	public InetAddress discoverServer() throws IOException {
		if (client != null)
			client.stop();
		client = new com.esotericsoftware.kryonet.Client();
		SharedNetwork.register(client);
		InetAddress host = client.discoverHost(SharedNetwork.UDP_PORT, 2000);
		return host;
	}

	public void joinServer(InetAddress host) throws IOException {
		// With a null host and no hostname this ends up connecting to localhost.
		joinServer(host, null);
	}

	/**
	 * With a null host a fresh client is created here. With a non-null host, the client built by
	 * discoverServer is reused, so discovery must have run first.
	 */
	public void joinServer(InetAddress host, String hostname) throws IOException {
		if (host == null) {
			if (client != null)
				client.stop();
			client = new com.esotericsoftware.kryonet.Client();
			SharedNetwork.register(client);
		}
		// Starting the client launches kryonet's update thread, which is the thread that calls the
		// listener added below.
		client.start();
		client.addListener(new Listener() {
			@Override
			public void connected(com.esotericsoftware.kryonet.Connection connection) {
				super.connected(connection);
				// The first message after connecting carries the game version and the saved player
				// name; the ConnectionInformation branch below handles the reply.
				connection.sendTCP(new ConnectionInformation(Const.VERSION, Save.getInstance().name));
			}

			@Override
			public void disconnected(com.esotericsoftware.kryonet.Connection connection) {
				// Client.dispose() closes from the render thread; a loss seen by the network thread is an error.
				if (Thread.currentThread() == connection.getEndPoint().getUpdateThread())
					MultiplayerRoomLobby.connectionError();
			}

			// Runs on kryonet's update thread. The branches before the final else handle menu and
			// lobby traffic and are never redispatched; objects reaching the final else are game
			// traffic the host also forwards.
			public void received(com.esotericsoftware.kryonet.Connection c, Object object) {
				if (object instanceof ConnectionInformation) {
					ConnectionInformation ci = (ConnectionInformation) object;
					// Response values without a case are ignored.
					switch (ci.response) {
						case OK:
							// A round-trip measurement is requested as soon as the connection is
							// accepted, so a time is available for the server list.
							c.updateReturnTripTime();
							MainState.getInstance().multiplayerServerList.addChatMessage(ci.responseMessage, null);
							break;
						case BLACKLISTED:
							MainState.getInstance().multiplayerServerList
									.displayJoinError("Cannot connect right now. Please try again later.");
							break;
						case BAD_VERSION:
							MainState.getInstance().multiplayerServerList.displayJoinError(
									"Your version number is lower than the server's. Please update the game.");
							break;
					}
				} else if (object instanceof FullRoomPacket) {
					FullRoomPacket frp = (FullRoomPacket) object;
					// kryonet measures round trips asynchronously, so the value passed on is the
					// latest completed measurement; each updateReturnTripTime call only requests a
					// new one.
					c.updateReturnTripTime();
					MainState.getInstance().multiplayerServerList.updateListe(frp, c.getReturnTripTime());
					c.updateReturnTripTime();
				} else if (object instanceof JoinRoomPacket) {
					JoinRoomPacket jrp = (JoinRoomPacket) object;
					// Screen and lobby changes must happen on the render thread, so this branch
					// and most below defer their work through postRunnable.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							if (jrp.joining) {
								// The joining flag marks that this client asked to join: its own
								// confirmation clears the flag and switches screens, while
								// confirmations for other players are only announced.
								if (MainState.getInstance().multiplayerServerList.joining) {
									MainState.getInstance().multiplayerServerList.joining = false;
									MainState.getInstance().setScreen(MainState.STATE.MULTIPLAYER_LIST_CLIENT);
								} else {
									MultiplayerRoomLobby.addLine(jrp.playerName + " has joined.");
								}
							} else {
								// A non-joining packet both reports a refused join to the server
								// list and announces a departure in the lobby.
								MainState.getInstance().multiplayerServerList.denyJoin(jrp);
								MultiplayerRoomLobby.addLine(jrp.playerName + " has left.");
							}
						}
					});
				} else if (object instanceof Room) {
					Room room = (Room) object;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							Array<Team> teams = new Array<Team>();
							// Rebuilds every Team from the room's packets; factionId indexes
							// Faction.values(), so it must match the enum's declaration order.
							for (TeamPacket tp : room.teamPackets) {
								Team team = new Team(tp.id);
								team.alliance = tp.alliance;
								team.setType(tp.type);
								team.commanderBean = BeansLists.getInstance().heroBeanList.get(tp.commanderId);
								team.faction = Faction.values()[tp.factionId];
								team.AILevel = tp.AILevel;
								// When a player occupies the team, the hero that player picked
								// overrides the commander from the team packet.
								PlayerInRoomBean teamPlayer = room.getTeamPlayer(tp.id);
								if (teamPlayer != null)
									team.commanderBean = BeansLists.getInstance().heroBeanList
											.get(teamPlayer.playerBeanIndex);
								teams.add(team);
							}
							MainState.getInstance().setTeams(teams);
							currentRoom = room;
							// The second post runs the screen switch and lobby refresh on a later
							// frame, after setTeams and currentRoom are in place.
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									// isHosting is cleared here, so only the first Room after
									// hosting moves this machine to the host's player list screen.
									if (MainState.getInstance().mapSelection.isHosting) {
										MainState.getInstance().mapSelection.isHosting = false;
										MainState.getInstance().setScreen(MainState.STATE.MULTIPLAYER_PLAYER_LIST_HOST);
									}
									MultiplayerRoomLobby.refreshTeamList();
								}
							});
						}
					});
				} else if (object instanceof StartTheGamePacket) {
					final StartTheGamePacket stgp = (StartTheGamePacket) object;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							MainState.getInstance().startTheGamePacket = stgp;
							// mapbeanIndex indexes the local map bean list, so both sides need the
							// same list order.
							MainState.getInstance().setSelectedMap(BeansLists.getInstance().mapBeanList.get(stgp.mapbeanIndex));
							MainState.getInstance().setScreen(MainState.STATE.INGAME_ONLINE);
						}
					});
				} else if (object instanceof LoadedServerPacket) {
					final LoadedServerPacket lsp = (LoadedServerPacket) object;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// Only a packet with start set ends the synchronizing phase; the
							// status text is replaced either way.
							if (lsp.start)
								Game.synchronizing = false;
							Game.synchronizeText = lsp.string;
						}
					});
				} else {
					if (object instanceof ConnectionStatus) {
						ConnectionStatus cs = (ConnectionStatus) object;
						// Handled directly on the network thread, unlike the game packets below,
						// and then forwarded by the host like them.
						MultiplayerRoomLobby.addLine(cs.name + " " + (cs.didConnect ? "connected" : "disconnected"));

					} else if (object instanceof PositionDestinationPacket) {
						final PositionDestinationPacket pdp = (PositionDestinationPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onPositionDestination(pdp);
							}
						});
					} else if (object instanceof DestinationPacket) {
						final DestinationPacket dp = (DestinationPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								// The entity handler is null outside a running game, so
								// destinations arriving then are dropped.
								if (Game.entityHandler != null) {
									Hero h = Game.entityHandler.getHeroByID(dp.id);
									if (h != null) {
										h.getDestination().set(dp.destination);
									}
								}
							}
						});
					} else if (object instanceof StructurePacket) {
						final StructurePacket sp = (StructurePacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onStructurePacket(sp);
							}
						});
					} else if (object instanceof StructureCreationPacket) {
						final StructureCreationPacket scp = (StructureCreationPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								Structure s = scp.getStructure();
								if (s != null) {
									s.move(scp.position.x, scp.position.y);
									s.onBuild(false);
									// Only structures on the local player's team get a button.
									if (s.team == Game.player.team) {
										s.addButton();
									}
								}
							}
						});
					} else if (object instanceof UnitCreationPacket) {
						final UnitCreationPacket ucp = (UnitCreationPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onUnitCreationPacket(ucp);
							}
						});
					} else if (object instanceof ChaseEntityPacket) {
						final ChaseEntityPacket cep = (ChaseEntityPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onChaseEntity(cep);
							}
						});
					} else if (object instanceof DamagePacket) {
						final DamagePacket dp = (DamagePacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onDamagePacket(dp);
							}
						});
					} else if (object instanceof DeathPacket) {
						final DeathPacket dp = (DeathPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onDeathPacket(dp);
							}
						});
					} else if (object instanceof CharmPacket) {
						final CharmPacket cp = (CharmPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onCharmPacket(cp);
							}
						});
					} else if (object instanceof TeamLevelUpPacket) {
						final TeamLevelUpPacket tlup = (TeamLevelUpPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onTeamLevelUpPacket(tlup);
							}
						});
					} else if (object instanceof HealPacket) {
						final HealPacket hp = (HealPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onHeal(hp);
							}
						});
					} else if (object instanceof SetHpCurPacket) {
						final SetHpCurPacket shp = (SetHpCurPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onHpCurPacket(shp);
							}
						});
					} else if (object instanceof PositionDestinationPacketAI) {
						final PositionDestinationPacketAI pdp = (PositionDestinationPacketAI) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onPositionDestinationAI(pdp);
							}
						});
					} else if (object instanceof RepairPacket) {
						final RepairPacket rp = (RepairPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onStructureRepairPacket(rp);
							}
						});
					} else if (object instanceof ActiveSkillActivationPacket) {
						final ActiveSkillActivationPacket aap = (ActiveSkillActivationPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onActiveSkillActivation(aap);
							}
						});
					} else if (object instanceof HeroLevelUpPacket) {
						final HeroLevelUpPacket hlup = (HeroLevelUpPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								Hero h = SharedNetwork.getHeroFromID(hlup.heroID);
								if (h != null)
									h.giveLvlStatBonus(true);
							}
						});
					} else if (object instanceof HeroGoldPacket) {
						final HeroGoldPacket hgp = (HeroGoldPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								Hero h = SharedNetwork.getHeroFromID(hgp.heroID);
								// The local player's gold is never overwritten from the network,
								// since sendGoldIfChanged makes it the source of the value.
								if (h != null && h != Game.player) {
									h.gold = hgp.gold;
								}
							}
						});
					} else if (object instanceof RespawnPacket) {
						final RespawnPacket rp = (RespawnPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onRespawn(rp);
							}
						});
					} else if (object instanceof TeleportPacket) {
						final TeleportPacket tp = (TeleportPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onTeleport(tp);
							}
						});
					} else if (object instanceof CircleBurstPacket) {
						final CircleBurstPacket cbp = (CircleBurstPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onCircleBurst(cbp);
							}
						});
					} else if (object instanceof StopAutoMovePacket) {
						final StopAutoMovePacket samp = (StopAutoMovePacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onStopAutoMove(samp);
							}
						});
					} else if (object instanceof ProjectilePacket) {
						final ProjectilePacket pp = (ProjectilePacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								com.renvirex.starrows.entity.Character owner = SharedNetwork.getCharacterFromID(pp.ownerIndex);
								Entity target;
								// targetIndex is resolved among characters or structures according
								// to targetIsCharacter, matching how sendProjectile chose the id.
								if (pp.targetIsCharacter)
									target = SharedNetwork.getCharacterFromID(pp.targetIndex);
								else
									target = SharedNetwork.getStructureFromID(pp.targetIndex);
								if (owner != null && target != null) {
									// The owner's bow is cancelled before the projectile from the
									// packet is added.
									owner.getBow().cancel();
									ProjectileFactory.addProjectileToEntityHandler(pp.type, owner, target, true);
								}
							}
						});
					} else if (object instanceof DisconnectErrorPacket) {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								MainState.getInstance().setScreen(MainState.STATE.MENU);
								Utils.createErrorDialog(MainState.getInstance().menu, "Error",
										"An error occured : lost connection with the host.",
										MainState.getInstance().menu.getStage(), Ressources.INSTANCE.skin);
								// dispose runs on the render thread here, so the disconnected
								// callback does not report a second connection error.
								Client.dispose();
							}
						});
					} else if (object instanceof ChatMessagePacket) {
						final ChatMessagePacket cmp = (ChatMessagePacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								if (cmp.global) {
									MainState.getInstance().multiplayerServerList.addChatMessage(cmp.message, cmp.playerList);
								} else if (cmp.ingame) {
									if (Game.getGameGUI() != null && Game.isOnline) {
										Hero h = Game.entityHandler.getHeroByID(cmp.heroId);
										if (h != null) {
											Game.getGameGUI().addChatMessage(h, cmp.message);
										}
									}
								} else {
									MultiplayerRoomLobby.addLine(cmp.message);
								}
							}
						});
						// Returning here keeps chat out of redispatchIfHost.
						return;
					}

					// Reached for ConnectionStatus, every game packet above except chat, and any
					// unmatched object type, including kryonet's own framework messages.
					redispatchIfHost(object);
				}
			}

		});
		// A connection is attempted only when not already connected, with a 5000 ms timeout; a
		// failed attempt surfaces as the IOException thrown by connect.
		if ((client != null && !client.isConnected())) {
			if (host != null) {
				client.connect(5000, host, SharedNetwork.TCP_PORT, SharedNetwork.UDP_PORT);
			} else {
				if (hostname == null) {
					client.connect(5000, "localhost", SharedNetwork.TCP_PORT, SharedNetwork.UDP_PORT);
				} else {
					client.connect(5000, hostname, SharedNetwork.TCP_PORT, SharedNetwork.UDP_PORT);
				}
			}
		}
		client.updateReturnTripTime();
	}

	/**
	 * Shared by the listener and by sendStopAutoMovePacket, which applies it on every machine.
	 */
	private void onStopAutoMove(StopAutoMovePacket packet) {
		com.renvirex.starrows.entity.Character c = SharedNetwork.getCharacterFromID(packet.id);
		if (c != null) {
			c.stopAutoMoving(true);
		}
	}

	private void onActiveSkillActivation(ActiveSkillActivationPacket packet) {
		Hero h = SharedNetwork.getHeroFromID(packet.heroID);
		if (h != null) {
			// The local player's skill goes through the GUI's click path instead of being played
			// directly.
			if (h == Game.player) {
				Game.getGameGUI().clickedOnActiveSkill();
			} else {
				h.playActiveSkill();
			}
		}
	}

	private void onPositionDestination(PositionDestinationPacket pdp) {
		if (Game.entityHandler != null) {
			Hero h = Game.entityHandler.getHeroByID(pdp.id);
			if (h != null) {

				// The local player's position is never corrected from the network; other heroes
				// snap only when forced or off by more than the isTooFar threshold. The
				// destination is applied to every hero, the local player included.
				if (h != Game.player
						&& (pdp.forceRefresh || isTooFar(h.getPosition(), pdp.position)))
					h.getPosition().set(pdp.position);

				h.getDestination().set(pdp.destination);
			}
		}
	}

	private void onChaseEntity(ChaseEntityPacket packet) {
		com.renvirex.starrows.entity.Character owner = SharedNetwork.getCharacterFromID(packet.ownerIndex);
		Entity chased = null;

		if (packet.targetIsCharacter) {
			chased = SharedNetwork.getCharacterFromID(packet.targetIndex);

			// Only non-hosts correct positions here, and they leave both the local player and
			// whatever the local player is currently chasing where they are.
			if (!Game.isHost()) {
				if (chased != null && chased != Game.player && chased != Game.player.getChased()) {
					if (isTooFar(chased.getPosition(), packet.targetPosition))
						chased.getPosition().set(packet.targetPosition);
				}
			}
		} else {
			chased = SharedNetwork.getStructureFromID(packet.targetIndex);
		}

		if (owner != null) {
			owner.setChased(chased, true);
			// The owner is corrected on non-hosts whenever it has drifted too far, with no
			// exception for the local player.
			if (!Game.isHost() && isTooFar(owner.getPosition(), packet.ownerPosition)) {
				owner.getPosition().set(packet.ownerPosition);
			}
		}
	}

	private void onStructurePacket(StructurePacket sp) {
		if (Game.entityHandler != null) {
			Structure s = SharedNetwork.getStructureFromID(sp.structureID);
			if (s == null)
				return;

			// Action values without a case do nothing; CREATE_UNIT is ignored for structures that
			// do not produce units.
			switch (sp.action) {
				case DESTROYED_SOLD:
					s.die();
					break;
				case CREATE_UNIT:
					if (s instanceof ProductionStructure) {
						((ProductionStructure) s).resetSpawnTimer();
						((ProductionStructure) s).spawn();
					}
					break;
				case REPAIRED:
					s.repairByPlayer();
					break;
			}
		}
	}

	private void onPositionDestinationAI(PositionDestinationPacketAI packet) {
		com.renvirex.starrows.entity.Character c = SharedNetwork.getCharacterFromID(packet.id);
		if (c != null) {
			// AI characters keep their local movement unless they drift too far, while the
			// destination always follows the packet.
			if (isTooFar(c.getPosition(), packet.position)) {
				c.getPosition().set(packet.position);
			}
			c.getDestination().set(packet.destination);
		}
	}

	private void onRespawn(RespawnPacket packet) {
		Hero h = SharedNetwork.getHeroFromID(packet.heroID);
		if (h != null) {
			h.respawn(packet.x, packet.y, true);
		}
	}

	private void onHeal(HealPacket packet) {
		com.renvirex.starrows.entity.Character owner = SharedNetwork.getCharacterFromID(packet.ownerIndex);
		if (owner != null) {
			owner.stats.heal(packet.value, true);
		}
	}

	private void onHpCurPacket(SetHpCurPacket packet) {
		com.renvirex.starrows.entity.Character owner = SharedNetwork.getCharacterFromID(packet.ownerIndex);
		if (owner != null) {
			owner.stats.setHpCur(packet.value, true);
		}
	}

	private void onDeathPacket(DeathPacket packet) {
		com.renvirex.starrows.entity.Character owner = SharedNetwork.getCharacterFromID(packet.ownerIndex);
		com.renvirex.starrows.entity.Character killer = SharedNetwork.getCharacterFromID(packet.killerIndex);

		if (owner != null) {
			owner.die(killer, true);
		}
	}

	private void onCharmPacket(CharmPacket packet) {
		Hero owner = SharedNetwork.getHeroFromID(packet.ownerIndex);
		com.renvirex.starrows.entity.Character owned = SharedNetwork.getCharacterFromID(packet.ownedIndex);

		if (owner != null && owned != null) {
			owned.setCharmed(owner, true);
		}
	}

	private void onDamagePacket(DamagePacket packet) {
		com.renvirex.starrows.entity.Character owner = null;
		// isFromHero, set by sendDamage, picks the hero lookup or the general character lookup for
		// ownerIndex.
		if (packet.isFromHero)
			owner = SharedNetwork.getHeroFromID(packet.ownerIndex);
		else
			owner = SharedNetwork.getCharacterFromID(packet.ownerIndex);

		Entity chased;
		if (packet.targetIsCharacter)
			chased = SharedNetwork.getCharacterFromID(packet.targetIndex);
		else
			chased = SharedNetwork.getStructureFromID(packet.targetIndex);

		// Damage is dropped when either the owner or the target cannot be resolved.
		if (owner != null && chased != null) {
			chased.receiveDamage(owner, packet.value, packet.angle, packet.type);
		}
	}

	/**
	 * A pour eviter le lag, la plupart des conversations se font entre les membres
	 * et le client, ce qui evite des envois de packet inutiles, Toutefois,
	 * certaines communications doivent se faire entre 2 non-host et donc passer par
	 * le host afin d'etre redispatche. c'est le role de cette methode
	 *
	 * @param object l'objet convo
	 */
	private void redispatchIfHost(Object object) {
		// kryonet's KeepAlive and Ping framework messages belong to the connection itself and are
		// never forwarded.
		if (!(object instanceof FrameworkMessage.KeepAlive) && !(object instanceof FrameworkMessage.Ping)) {
			if (Game.isHost()) {
				client.sendTCP(object);

			}
		}
	}

	/**
	 * Sent as a bare Boolean, so its Java type alone identifies the message.
	 */
	public void sendReady(boolean ready) {
		client.sendTCP(ready);

	}

	public void sendChatMessage(String message) {
		client.sendTCP(new ChatMessagePacket(message));
	}

	public void sendIngameChatMessage(String message) {
		ChatMessagePacket packet = new ChatMessagePacket(message);
		packet.ingame = true;
		client.sendTCP(packet);
	}

	public void sendPositionAndDestination(Vector2 position, Vector2 destination, boolean forceRefresh, boolean udp) {
		// The connection id from client.getID() is used as the hero id, and onPositionDestination
		// looks heroes up by that same id.
		PositionDestinationPacket packet = new PositionDestinationPacket(client.getID(), position, destination,
				forceRefresh, udp);
		if (udp)
			client.sendUDP(packet);
		else
			client.sendTCP(packet);

		// Only the host applies its own movement update immediately.
		if (Game.isHost()) {
			onPositionDestination(packet);
		}
	}

	public void sendDestination(Vector2 destination, boolean udp) {
		client.sendTCP(new DestinationPacket(client.getID(), destination));
	}

	/**
	 * Sent as a bare Short, so its Java type alone identifies the message.
	 */
	public void sendHeroID(short id) {
		client.sendTCP(id);
	}

	public void sendPing() {
		client.sendTCP(new PingPacket());
	}

	public void sendStructurePacket(Structure s, StructurePacket.Action action) {
		// Structures travel as the id SharedNetwork assigns them, so both sides must resolve the
		// same id to the same structure.
		StructurePacket packet = new StructurePacket(SharedNetwork.getIDfromStructure(s), action);
		client.sendTCP(packet);
		if (Game.isHost()) {
			onStructurePacket(packet);
		}
	}

	public void sendChasePacket(Entity owner, Entity chased) {
		boolean targetIsCharacter = chased instanceof com.renvirex.starrows.entity.Character;
		// The target id comes from Character.id for characters and from SharedNetwork's structure
		// id otherwise; targetIsCharacter tells the receiver which lookup to use.
		int chasedId = 0;
		if (targetIsCharacter)
			chasedId = ((com.renvirex.starrows.entity.Character) chased).id;
		else
			chasedId = SharedNetwork.getIDfromStructure((Structure) chased);

		ChaseEntityPacket packet = new ChaseEntityPacket(targetIsCharacter,
				((com.renvirex.starrows.entity.Character) owner).id, chasedId, owner != null ? owner.getPosition() : null,
				chased != null ? chased.getPosition() : null);
		client.sendTCP(packet);
		if (Game.isHost()) {
			onChaseEntity(packet);
		}
	}

	/**
	 * Sent as a bare String, so its Java type alone identifies the message.
	 */
	public void sendUpdateName(String name) {
		client.sendTCP(name);

	}

	public void sendStructureCreationPacket(Structure s, Vector2 position) {
		// The host builds its structure before sending; other machines build theirs in the
		// StructureCreationPacket branch of the listener.
		if (Game.isHost()) {
			s.onBuild(false);
		}
		client.sendTCP(new StructureCreationPacket(s, position));
	}

	public void sendActiveSkillActivation(Hero h) {
		ActiveSkillActivationPacket packet = new ActiveSkillActivationPacket(h.id);
		client.sendTCP(packet);
		if (Game.isHost()) {
			onActiveSkillActivation(packet);
		}
	}

	public void sendStopAutoMovePacket(com.renvirex.starrows.entity.Character c) {
		StopAutoMovePacket packet = new StopAutoMovePacket(c.id);

		client.sendTCP(packet);
		// Applied locally on every machine, not only the host.
		onStopAutoMove(packet);
	}

	public void sendLobbyJoinTeamPacket(int team) {
		client.sendTCP(new JoinTeamPacket(team));
	}

	public void sendLobbyJoinRoomPacket(Room room, boolean isJoining, String password) {
		client.sendTCP(new JoinRoomPacket(room.s_uuid, isJoining, password));
	}

	/**
	 * Closes then stops the kryonet client and clears the lobby chat. The singleton and its client
	 * field remain, so the next discoverServer or joinServer with a null host replaces the stopped
	 * client.
	 */
	public static void dispose() {
		if (instance != null && instance.client != null) {
			instance.client.close();
			instance.client.stop();
			MultiplayerRoomLobby.clearChat();
		}
	}

	public void sendNewHost(Room room) {
		// The whole Room object is sent; received Room objects rebuild the team list in the
		// listener.
		client.sendTCP(room);
	}

	public void sendCharacter(com.renvirex.starrows.entity.Character character) {
		// Each call consumes a new character id through getAndIncrementId, and the same packet is
		// then applied locally by onUnitCreationPacket, so sender and receivers create the
		// character under that id.
		UnitCreationPacket packet = new UnitCreationPacket(character.getType(), character.getPosition(), character.team.id,
				Game.entityHandler.characterList.getAndIncrementId(), character.bow.attackMin, character.bow.attackMax);
		packet.hpMax = character.stats.hpMax;
		packet.speed = character.stats.speed;
		packet.radius = character.stats.radius;
		// An Einherjar copies the hero bean id and attack time from the first team in Game.teams
		// that is outside its alliance, has a hero commander and a living king; if no team
		// qualifies, those packet fields keep their defaults.
		if (character instanceof Einherjar) {
			for (Team team : Game.teams) {
				if (!team.isOnTheSameAllianceAs(character.team) && team.getHeroCommander() != null && team.king.isAlive()) {
					packet.heroBeanId = team.getHeroCommander().getHeroBean().getId();
					packet.attackTime = team.getHeroCommander().bow.attackTime;
					break;
				}
			}
		}

		client.sendTCP(packet);
		onUnitCreationPacket(packet);
	}

	public void sendRepair(Structure structure) {
		RepairPacket packet = new RepairPacket(SharedNetwork.getIDfromStructure(structure));
		client.sendTCP(packet);
		onStructureRepairPacket(packet);
	}

	private void onStructureRepairPacket(RepairPacket packet) {
		Structure s = SharedNetwork.getStructureFromID(packet.structureId);
		if (s != null) {
			s.repair(true);
		}
	}

	private void onUnitCreationPacket(UnitCreationPacket packet) {
		// The character is built from the packet in every case but added only while a game is
		// running.
		com.renvirex.starrows.entity.Character character = packet.generateCharacter();
		if (Game.entityHandler != null)
			Game.entityHandler.add(character, true, character.id);

	}

	public void sendDestinationAI(com.renvirex.starrows.entity.Character character, Vector2 position, Vector2 destination) {
		PositionDestinationPacketAI packet = new PositionDestinationPacketAI(character.id, position, destination);
		// AI movement always goes over UDP and is applied locally at once.
		client.sendUDP(packet);
		onPositionDestinationAI(packet);

	}

	public void sendRespawnPacket(Hero h, float x, float y) {
		RespawnPacket packet = new RespawnPacket(h.id, x, y);
		client.sendTCP(packet);
		onRespawn(packet);
	}

	public void sendTeleportPacket(Hero h) {
		TeleportPacket packet = new TeleportPacket(h.id);
		client.sendTCP(packet);
		if (Game.isHost()) {
			onTeleport(packet);
		}
	}

	private void onTeleport(TeleportPacket packet) {
		Hero h = SharedNetwork.getHeroFromID(packet.heroID);
		if (h != null) {
			h.teleportToKing(true);
		}
	}

	private void onCircleBurst(CircleBurstPacket packet) {
		Hero h = SharedNetwork.getHeroFromID(packet.heroID);
		if (h != null) {
			h.createCircleBurst(packet.position, true);
		}
	}

	public void sendHeal(com.renvirex.starrows.entity.Character owner, int value) {
		HealPacket packet = new HealPacket(owner.id, value);
		client.sendTCP(packet);
		onHeal(packet);
	}

	public void sendCircleBurst(Hero h, Vector2 position) {
		CircleBurstPacket packet = new CircleBurstPacket(h.id, position);

		client.sendTCP(packet);
		onCircleBurst(packet);
	}

	public void sendSetHpCur(com.renvirex.starrows.entity.Character owner, int value) {
		SetHpCurPacket packet = new SetHpCurPacket(owner.id, value);
		client.sendTCP(packet);
		onHpCurPacket(packet);
	}

	public void sendDeathPacket(com.renvirex.starrows.entity.Character owner,
			com.renvirex.starrows.entity.Character killer) {
		// killer must be non-null, since its id is read here.
		DeathPacket packet = new DeathPacket(owner.id, killer.id);
		client.sendTCP(packet);
		onDeathPacket(packet);
	}

	public void sendDamage(com.renvirex.starrows.entity.Character owner, Entity chased, int value, float angle,
			ProjectileFactory.TYPE type) {
		boolean targetIsCharacter = chased instanceof com.renvirex.starrows.entity.Character;
		int chasedId = 0;
		if (targetIsCharacter)
			chasedId = ((com.renvirex.starrows.entity.Character) chased).id;
		else
			chasedId = SharedNetwork.getIDfromStructure((Structure) chased);
		DamagePacket packet = new DamagePacket(targetIsCharacter, owner.id, chasedId, value, angle, type);
		// Tells onDamagePacket whether to resolve the owner among heroes or among all characters.
		packet.isFromHero = owner instanceof Hero;
		client.sendTCP(packet);
		onDamagePacket(packet);

	}

	public void sendProjectile(com.renvirex.starrows.entity.Character owner, Entity target, ProjectileFactory.TYPE type) {
		boolean targetIsCharacter = target instanceof com.renvirex.starrows.entity.Character;
		int chasedId = 0;
		if (targetIsCharacter)
			chasedId = ((com.renvirex.starrows.entity.Character) target).id;
		else
			chasedId = SharedNetwork.getIDfromStructure((Structure) target);
		ProjectilePacket packet = new ProjectilePacket(targetIsCharacter, owner.id, chasedId, type);
		// Unlike most send methods, nothing is applied locally; only the ProjectilePacket branch
		// of the listener spawns the projectile.
		client.sendTCP(packet);
	}


	public void sendGameStart() {
		// The saved map index is narrowed to a short for the packet, and receivers use it as
		// mapbeanIndex.
		client.sendTCP(new StartTheGamePacket((short) Save.getInstance().lastMap, (short) 5));

	}
	public void sendCharmPacket(Hero owner, com.renvirex.starrows.entity.Character owned) {
		CharmPacket packet = new CharmPacket(owner.id, owned.id);
		client.sendTCP(packet);
		onCharmPacket(packet);

	}

	public void sendMerchantLevelUpPacket(Team team) {
		TeamLevelUpPacket packet = new TeamLevelUpPacket(team.id);
		client.sendTCP(packet);
		// Local application only on the host, as in sendLevelUpPacket and sendTeleportPacket.
		if (Game.isHost()) {
			onTeamLevelUpPacket(packet);
		}

	}

	private void onTeamLevelUpPacket(TeamLevelUpPacket packet) {
		// Unknown team ids are ignored.
		Team team = Game.teams.getById(packet.teamId);
		if (team != null)
			team.levelUpMerchant();

	}

	private boolean isTooFar(Vector2 a, Vector2 b) {
		// Compares squared distance, so the threshold is a distance of about 31.6 units. For
		// a=(0,0) and b=(30,10) the value is 900+100=1000, not too far; b=(30,11) gives 1021, too
		// far.
		return a.dst2(b) > 1000;
	}

	public void sendLoaded() {
		client.sendTCP(new LoadedPacket());

	}

	public void sendLevelUpPacket(Hero hero) {
		HeroLevelUpPacket packet = new HeroLevelUpPacket(hero.id);
		client.sendTCP(packet);
		if (Game.isHost()) {
			// On the host the bonus is given here; other machines give it in the HeroLevelUpPacket
			// branch of the listener.
			hero.giveLvlStatBonus(true);
		}
	}

	/**
	 * Starts at Integer.MIN_VALUE so the first check sends whatever gold the player has.
	 */
	private int lastSentGold = Integer.MIN_VALUE;
	private float goldTimer = 0f;
	private static final float GOLD_INTERVAL = 1.0f;

	/**
	 * Called with each frame's delta and checks once per interval. The timer resets to zero
	 * instead of subtracting the interval, so with 0.4 s frames a check happens at 1.2 s and the
	 * extra 0.2 s is dropped.
	 */
	public void sendGoldIfChanged(float delta) {
		goldTimer += delta;
		if (goldTimer < GOLD_INTERVAL)
			return;
		goldTimer = 0f;

		// Unchanged gold sends nothing; a null player skips the check but the timer is still
		// reset.
		if (Game.player != null && Game.player.gold != lastSentGold) {
			lastSentGold = Game.player.gold;
			client.sendTCP(new HeroGoldPacket(Game.player.id, lastSentGold));
		}
	}

}
